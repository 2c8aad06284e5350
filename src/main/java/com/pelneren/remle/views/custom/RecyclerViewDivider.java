/*
 * Draws a divider line below each visible RecyclerView child. It uses the divider_recycleview
 * drawable, tinted once in the constructor with the given colour.
 */
package com.pelneren.remle.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.remle.R;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public RecyclerViewDivider(Context context, int color) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.divider_recycleview);
        DrawableCompat.setTint(mDivider, color);
    }

    /**
     * Runs after the children are drawn, so the dividers appear over item content. Each line spans
     * the padded width: for a 1080 px wide list with 16 px padding on each side, left is 16 and
     * right is 1064.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. This decoration reserves no space, so the line is drawn over
            // whatever lies below.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
