/*
 * Binds a list of Novedad items to a RecyclerView, skipping the list's first element: row n shows
 * info[n+1] and the count is one less than the list size. Each row shows the reference, name and a
 * Picasso-loaded image, and a tap reports the item's REFREM code and row position to the
 * NovedadClickListener. One row, chosen by animatePosition, fades out its overlay the next time it
 * is bound, after which the marker is reset so it does not repeat.
 */
package com.pelneren.remle.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.remle.R;
import com.pelneren.remle.models.Novedad;
import com.pelneren.remle.util.URLImagesGenerator;
import com.pelneren.remle.views.adapters.listeners.NovedadClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NovedadesAdapter extends RecyclerView.Adapter<NovedadesAdapter.ViewHolder> {

    private ArrayList<Novedad> info;
    private NovedadClickListener listener;
    /**
     * Row to highlight on its next bind; -1 matches no row.
     */
    private int animatePosition;

    public NovedadesAdapter(ArrayList<Novedad> info, NovedadClickListener listener, int animatePosition) {

        this.info = info;
        this.listener = listener;
        this.animatePosition = animatePosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.novedades_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Novedad novedad = getItem(position);
        if (novedad != null) {

            viewHolder.name.setText(novedad.getNOM());
            viewHolder.ref.setText("REF." + novedad.getREFREM());
            viewHolder.name.setText(novedad.getNOM());
            // The background drawable shows while loading and when the load fails.
            Picasso.get()
                    .load(URLImagesGenerator.getUrlImageNovedad(novedad))
                    .placeholder(R.drawable.remle_item_background)
                    .error(R.drawable.remle_item_background)
                    .into(viewHolder.image);


            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the row position, not the index in info.
                    listener.onNovedadSelected(novedad.getREFREM(), position);
                }
            });

            if (animatePosition == position) {
                viewHolder.animation.setVisibility(View.VISIBLE);
                final View view = viewHolder.animation;

                // Fades the overlay from fully opaque to transparent over 600 ms, speeding up
                // toward the end, then takes it out of layout with GONE.
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(600);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                view.startAnimation(animation);
                // Reset so scrolling back to this row does not replay the fade.
                animatePosition = -1;
            }

        }
    }

    /**
     * Does not notify the adapter; the row animates only when it is next bound.
     */
    public void setAnimatePosition(int position) {
        this.animatePosition = position;
    }

    /**
     * Offset by one: position 0 reads info.get(1). With 5 elements in info, rows 0 to 3 show
     * elements 1 to 4.
     */
    private Novedad getItem(int position) {

        return info.get(position + 1);
    }

    /**
     * Swaps the list without notifying, so the caller must trigger a redraw. The list needs at
     * least one element, since getItemCount subtracts one.
     */
    public void setInfo(ArrayList<Novedad> info) {

        this.info = info;

    }

    @Override
    public int getItemCount() {

        return info.size() - 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView ref;
        TextView name;
        ImageView image;
        View animation;
        View layout;


        ViewHolder(View itemView) {
            super(itemView);

            this.ref = (TextView) itemView.findViewById(R.id.novedad_ref);
            this.name = (TextView) itemView.findViewById(R.id.novedad_name);
            this.image = (ImageView) itemView.findViewById(R.id.novedad_img);
            this.animation = itemView.findViewById(R.id.novedad_animation);
            // The whole item view is the click target.
            this.layout = itemView;
        }
    }
}
