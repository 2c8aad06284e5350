/*
 * Shows product families as rows with name, reference count, zero-padded code and a remotely
 * loaded thumbnail, and can flash one row. The constructor copies ReferenciaController's family
 * result into its own list of InfoHolder wrappers, each pairing a Familia with an animate flag.
 * animatePosition sets that flag and redraws; the next getView for that row plays the fadein
 * animation on its overlay and clears the flag, so the effect runs once. Rows are inflated with
 * the inflater inherited from LazyAdapter.
 */
package com.pelneren.remle.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.models.Familia;
import com.pelneren.remle.util.URLImagesGenerator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FamiliaAdapter extends LazyAdapter {

    /**
     * Built once in the constructor, so families added to or removed from the controller's result
     * later are not seen here.
     */
    private ArrayList<InfoHolder> familias;
    private Context ctx;

    public FamiliaAdapter(Activity activity) {
        super(activity);

        this.ctx = activity;
        ArrayList<Familia> familias = ReferenciaController.getInstance().getFamiliaResult();
        this.familias = new ArrayList<>();
        for (Familia familia : familias) {
            InfoHolder holder = new InfoHolder();
            holder.animate = false;
            holder.familia = familia;
            this.familias.add(holder);
        }

    }

    static class ViewHolder {
        RelativeLayout layout;
        ImageView animation;
        TextView name;
        ImageView image;
        TextView code;
    }

    /**
     * Pairs a family with whether its row should play the highlight animation on its next bind.
     */
    static class InfoHolder {
        Familia familia;
        boolean animate;
    }

    @Override
    public int getCount() {
        return familias.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < familias.size()) {
            return familias.get(position).familia;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the hash of the family name, so equal names give equal ids.
        return familias.get(position).familia.name.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Familia familia = familias.get(position).familia;
        View vi = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.result_familia_item, null, false);
            holder.animation = (ImageView) vi.findViewById(R.id.result_fam_list_animation);
            holder.name = (TextView) vi.findViewById(R.id.result_fam_list_name);
            holder.image = (ImageView) vi.findViewById(R.id.result_fam_list_image);
            holder.code = (TextView) vi.findViewById(R.id.result_fam_list_code);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.name.setText(familia.name + " (" + familia.numRef + ")");

        // Pads the trimmed id with leading zeros to at least three characters: "7" becomes "007",
        // "42" becomes "042", and "1234" is left as is.
        String code = familia.id.trim();
        while (code.length() < 3) {
            code = "0" + code;
        }

        holder.code.setText(code);

        // Resets a reused row to the background drawable before Picasso loads, so the previous
        // family's image does not linger; the same drawable is the error fallback.
        holder.image.setImageResource(R.drawable.remle_item_background);
        String url = URLImagesGenerator.getUrlImageFamiliaSmall(familia);
        Log.d("ImageLoad", url);
        Picasso.get()
                .load(url)
                .error(R.drawable.remle_item_background)
                .into(holder.image);

        if (familias.get(position).animate) {
            holder.animation.setVisibility(View.VISIBLE);
            final View v = holder.animation;

            Animation fadeInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.fadein);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the overlay again once the animation ends.
                    v.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            v.startAnimation(fadeInAnimation);

            // Cleared right after starting, so rebinding the row while scrolling does not replay
            // it.
            familias.get(position).animate = false;
        } else {
            holder.animation.setVisibility(View.INVISIBLE);

        }


        return vi;
    }

    /**
     * Marks the row and calls notifyDataSetChanged so getView runs again and starts the animation;
     * position must lie within the list.
     */
    public void animatePosition(int position) {
        familias.get(position).animate = true;
        notifyDataSetChanged();

    }
}
