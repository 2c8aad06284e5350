/*
 * Feeds a list view with the reference results held by ReferenciaController, which are read once
 * when the adapter is built. Each result is wrapped with an animate flag. animatePosition sets
 * that flag and refreshes the list, and getView then plays a fade-in on the row's overlay once and
 * clears the flag. Rows are recycled through a ViewHolder stored in the row's tag, so every bind
 * resets the image, the offer badge and the overlay rather than keeping a recycled row's state.
 * The offer badge appears only when the reference is on offer and the current user's ofertas value
 * is "S".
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
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.URLImagesGenerator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReferenciaAdapter extends LazyAdapter {

    private Context ctx;
    private ArrayList<InfoHolder> referencias;
    /**
     * True only when a user is present and that user's ofertas field equals "S". It is set once in
     * the constructor, so a later change of user does not reach this adapter.
     */
    private boolean login;

    public ReferenciaAdapter(Activity activity) {
        super(activity);
        ctx = activity;
        ArrayList<Referencia> referenciaResult = ReferenciaController.getInstance().getReferenciaResult();
        login = UsuariController.getInstance().getUsuari() != null && UsuariController.getInstance().getUsuari().ofertas.equals("S");

        // Builds its own list of holders, so results added to or removed from the controller's
        // list later do not appear here. The Referencia objects themselves are shared.
        referencias = new ArrayList<>();
        InfoHolder holder;
        for ( Referencia referencia : referenciaResult ) {
            holder = new InfoHolder();
            holder.animate = false;
            holder.referencia = referencia;
            referencias.add( holder );
        }
    }

    @Override
    public int getCount() {
        return referencias.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        if ( position < referencias.size() )
            return referencias.get(position).referencia;
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the name's hashCode, so references with equal names get equal ids.
        return referencias.get(position).referencia.name.hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Referencia referencia = referencias.get(position).referencia;
        View rowView;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflated without a parent; the list attaches the returned row itself.
            rowView = inflater.inflate(R.layout.result_referencia_item, null, false);
            holder.animation = rowView.findViewById(R.id.result_ref_list_animation);
            holder.name = rowView.findViewById(R.id.result_ref_list_name);
            holder.image = rowView.findViewById(R.id.result_ref_list_image);
            holder.code = rowView.findViewById(R.id.result_ref_list_code);
            holder.oferta = rowView.findViewById(R.id.result_ref_list_oferta);
            rowView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.name.setText(referencia.name);
        holder.code.setText(referencia.getFormatCode());
        // Rows are recycled; cancelling the row's pending load and resetting first stops the
        // previous row's picture showing when refCodImg is null or empty.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageResource(R.drawable.remle_item_background);

        if (referencia.refCodImg != null && referencia.refCodImg.length() != 0 ){
            // NO_IMAGE loads the placeholder background instead of fetching a URL.
            if ( referencia.refCodImg.equals(Constants.NO_IMAGE)){
                Picasso.get().load(R.drawable.remle_item_background).into(holder.image);
            }
            else{
                String urlImageReferenciaSmall = URLImagesGenerator.getUrlImageReferenciaSmall(referencia);
                Log.d("ImageLoad", urlImageReferenciaSmall);
                // If the fetch fails, the placeholder background is shown as the error image.
                Picasso.get().load(urlImageReferenciaSmall).error(R.drawable.remle_item_background).into(holder.image);
            }
        }

        if (referencia.oferta && login){
            holder.oferta.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            holder.oferta.setVisibility(View.INVISIBLE);
        }

        if ( referencias.get(position).animate ) {
            final ImageView animationView = holder.animation;
            animationView.setVisibility(View.VISIBLE);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.fadein);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationView.setVisibility( View.INVISIBLE );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animationView.startAnimation(fadeInAnimation);
            // Cleared here so the fade plays on this bind only, not on later binds of the same
            // position.
            referencias.get(position).animate = false;
        }
        else {
            // A recycled row may still show the overlay from an earlier animated row, so it is
            // hidden explicitly.
            holder.animation.setVisibility( View.INVISIBLE );
        }

        return rowView;
    }


    /**
     * position must be in 0..getCount()-1. The refresh makes getView run for visible rows, and
     * that call consumes the flag.
     */
    public void animatePosition( int position ){
        referencias.get(position).animate = true;
        this.notifyDataSetChanged();
    }


    static class ViewHolder {

        TextView name, code, oferta;
        ImageView image, animation;
    }

    /**
     * Pairs one result with its pending-animation flag, in the controller's order.
     */
    static class InfoHolder {
        boolean animate;
        Referencia referencia;
    }

}
