/*
 * Binds a list of offer products into RecyclerView rows, skipping the list's first element, so row
 * n shows info[n+1]. Each row shows the product's name, its reference prefixed with "REF.", and an
 * image that Picasso loads from the URL built by URLImagesGenerator, with a background drawable
 * shown while loading and on error. Tapping a row passes the reference and the row position to the
 * OfertaClickListener. The row chosen by animatePosition plays a fade-out of its overlay view the
 * next time it is bound. setAnimatePosition and setInfo change state without notifying the
 * RecyclerView, so the caller has to trigger the refresh.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.remle.R;
import com.pelneren.remle.models.ProductoOferta;
import com.pelneren.remle.util.URLImagesGenerator;
import com.pelneren.remle.views.adapters.listeners.OfertaClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfertasAdapter extends RecyclerView.Adapter<OfertasAdapter.ViewHolder> {
    private ArrayList<ProductoOferta> info;
    private OfertaClickListener listener;
    /**
     * Row whose overlay should fade on its next bind; -1 matches no row because positions start at
     * 0.
     */
    private int animatePosition;

    public OfertasAdapter(ArrayList<ProductoOferta> info, OfertaClickListener listener, int animatePosition) {
        this.info = info;
        this.listener = listener;
        this.animatePosition = animatePosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ofertas_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // getItem shifts by one, so position 0 reads info[1].
        final ProductoOferta oferta = getItem(position);
        if (oferta != null) {
            holder.name.setText(oferta.getNOM());
            holder.ref.setText("REF."+oferta.getREFREM());
            holder.name.setText(oferta.getNOM());
            Picasso.get().load(URLImagesGenerator.getUrlImageOferta(oferta)).placeholder(R.drawable.remle_item_background)
                    .error(R.drawable.remle_item_background).into(holder.image);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the row index captured at bind time, one less than the item's
                    // index in info.
                    listener.onOfertaSelected(oferta.getREFREM(), position);
                }
            });

            // The overlay starts fully opaque and fades to transparent over 600 ms. It is then set
            // to GONE, so it no longer takes space or covers the row.
            if (animatePosition == position) {
                final View animationView = holder.animation;
                animationView.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setDuration(600);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                animationView.startAnimation(alphaAnimation);
                // Cleared after the first matching bind, so scrolling back or rebinding this row
                // does not replay the fade.
                animatePosition = -1;
            }
        }
    }

    public void setAnimatePosition(int position){
        animatePosition = position;
    }

    // The first element of the list is not shown by this adapter
    private ProductoOferta getItem(int position) {
        return info.get(position+1);
    }

    public void setInfo(ArrayList<ProductoOferta> info) {
        this.info = info;
    }

    @Override
    public int getItemCount() {
        // Minus one to match the skipped first element: a list of 5 offers gives 4 rows.
        return info.size() -1;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView ref, name;
        ImageView image;
        View layout, animation;

        ViewHolder(View itemView) {
            super(itemView);
            ref = itemView.findViewById(R.id.oferta_ref);
            name = itemView.findViewById(R.id.oferta_name);
            image = itemView.findViewById(R.id.oferta_img);
            animation = itemView.findViewById(R.id.oferta_animation);
            // The whole item view is the click target.
            layout = itemView;
        }
    }
}
