/*
 * A text view that is always exactly as tall as it is wide: normal text measurement picks the
 * width, and that width is then copied to the height.
 */
package com.pelneren.remle.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewSameHeightWidth extends AppCompatTextView {

    public TextViewSameHeightWidth(Context context) {
        super(context);
    }

    public TextViewSameHeightWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewSameHeightWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first because the measured width is only valid after it. A width of 120
        // px gives a 120×120 view, whatever height the text needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
