/*
 * Feeds a ViewPager with zoomable GestureImageView pages for one Referencia's images. When the
 * reference has more than one view the count is raised to 1000 and each page index is folded back
 * with modulo, so swiping cycles through the images. Each page is inflated, added to the container
 * and returned as its own key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.pelneren.remle.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.pelneren.remle.R;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.URLImagesGenerator;
import com.squareup.picasso.Picasso;

public class ImagesPagerAdapter extends PagerAdapter {

    // Context that is used to create children view elements
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Referencia mReferencia;

    public ImagesPagerAdapter(Context context, Referencia referencia) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mReferencia = referencia;
    }

    @Override
    public int getCount() {

        // With vistas of 3, pages 0 to 999 show images 0, 1, 2, 0, 1 and so on; one view or none
        // gives a single page.
        if (mReferencia.vistas > 1) return 1000;
        else return 1;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int realPosition;
        // Example: vistas 3 and position 7 give realPosition 1.
        if (mReferencia.vistas > 0) realPosition = position % mReferencia.vistas;
        else realPosition = 0;

        GestureImageView imageView = (GestureImageView) mLayoutInflater.inflate(R.layout.pager_item, null, false);
        imageView.getController().getSettings()
                .setMaxZoom(4f)
                .setRotationEnabled(true);

        // With no views, a refCodImg equal to Constants.NO_IMAGE shows the local background
        // drawable; otherwise zoom image 0 is tried with the background as error fallback.
        if (mReferencia.vistas == 0) {

            if (mReferencia.refCodImg.equals(Constants.NO_IMAGE))
                Picasso.get()
                        .load(R.drawable.remle_item_background)
                        .into(imageView);
            else Picasso.get()
                    .load(URLImagesGenerator.getUrlImageReferenciaZoom(mReferencia, 0))
                    .error(R.drawable.remle_item_background)
                    .into(imageView);


        } else Picasso.get()
                .load(URLImagesGenerator.getUrlImageReferenciaZoom(mReferencia, realPosition))
                .error(R.drawable.remle_item_background)
                .into(imageView);


        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
