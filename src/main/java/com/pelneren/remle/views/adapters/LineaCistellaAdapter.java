/*
 * Shows shopping cart lines in a swipeable list, binding each row in fillValues onto views made by
 * generateView. The adapter holds CistellaController's cart line list itself, and refreshInfo
 * re-reads that reference and redraws. Tapping a row, its delete button or its comment button
 * reports the line's reference to the LineaCistellaListener and then closes any open swipe rows.
 * animateRow marks one reference for a one-off fade highlight and returns its index, which the
 * caller can use to scroll to it.
 */
package com.pelneren.remle.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.pelneren.remle.R;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.models.LineCistella;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.views.adapters.listeners.LineaCistellaListener;

import java.util.ArrayList;
import java.util.Locale;

public class LineaCistellaAdapter extends BaseSwipeAdapter {

    /**
     * Same list object as the cart's lines, not a copy.
     */
    private ArrayList<LineCistella> linias;
    private LineaCistellaListener listener;
    private LayoutInflater inflater;
    /**
     * Reference whose row should play the highlight on its next bind; the empty string means none.
     */
    private String refAnimate;
    private Activity ctx;

    public LineaCistellaAdapter(Activity ctx, LineaCistellaListener listener) {

        this.linias = CistellaController.getInstance().getCistella().lines;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.ctx = ctx;
        refAnimate = "";

    }

    public void refreshInfo() {
        linias = CistellaController.getInstance().getCistella().lines;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return linias.size();
    }

    @Override
    public Object getItem(int position) {
        return linias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return linias.get(position).hashCode();
    }

    @Override
    public void fillValues(int position, View vi) {

        final LineCistella lin = linias.get(position);

        ImageView img_dispo = (ImageView) vi.findViewById(R.id.cist_list_img_dispo);
        final ImageView img_anim = (ImageView) vi.findViewById(R.id.cist_list_img_animation);

        TextView id_referencia = (TextView) vi.findViewById(R.id.cist_list_code);
        TextView nombre = (TextView) vi.findViewById(R.id.cist_list_name);
        TextView cantidad = (TextView) vi.findViewById(R.id.cist_list_cant);
        TextView precioByUnidad = (TextView) vi.findViewById(R.id.cist_list_price_unit);
        TextView dispobale = (TextView) vi.findViewById(R.id.cist_list_disp);
        TextView precioTotal = (TextView) vi.findViewById(R.id.cist_list_valor);
        ImageView imgComentario = (ImageView) vi.findViewById(R.id.cist_list_comentario_indicator);

        SwipeLayout swipeLayout = (SwipeLayout) vi.findViewById(R.id.cist_list_swipe);

        id_referencia.setText(Referencia.fomatCode(lin.reference));
        nombre.setText(lin.name);
        // Quantities are cast to int for display, so 2.9 shows as "2".
        cantidad.setText(String.valueOf((int) lin.quantity));
        // Locale.GERMAN gives a comma decimal separator: a price of 3.5 shows as "3,50€".
        precioByUnidad.setText(String.format(Locale.GERMAN, "%.2f\u20ac", lin.price));

        dispobale.setText(String.valueOf((int) lin.qtyReserved));
        // The total uses the reserved quantity, not the ordered one: 2 reserved at 3.5 shows
        // "7,00€".
        double valor = lin.qtyReserved * lin.price;
        precioTotal.setText(String.format(Locale.GERMAN, "%.2f\u20ac", valor));

        // Listeners are set on every bind because reused rows still carry the handlers of the line
        // they showed before.
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the index at bind time.
                listener.OnClickLinea(lin.reference, position);
                closeAllItems();
            }
        });

        vi.findViewById(R.id.cist_list_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.OnDeleteLinea(lin.reference);
                closeAllItems();

            }
        });

        vi.findViewById(R.id.cist_list_comentario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.OnComentarioLinea(lin.reference);
                closeAllItems();
            }
        });

        // The comment marker shows only for a non-null, non-empty comentario.
        if (lin.comentario != null && !lin.comentario.isEmpty())
            imgComentario.setVisibility(View.VISIBLE);
        else imgComentario.setVisibility(View.INVISIBLE);

        if (lin.mailDispDeleg) {
            img_dispo.setVisibility(View.VISIBLE);
            img_dispo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogsUtils.showSimbolsLegendMail(Referencia.fomatCode(lin.reference), String.valueOf((int) lin.quantity), String.format(Locale.GERMAN, "%.2f\u20ac", lin.price), ctx);

                }
            });
        } else {
            img_dispo.setVisibility(View.INVISIBLE);
            // Clearing the listener stops a reused row from opening the previous line's legend
            // dialog.
            img_dispo.setOnClickListener(null);
        }

        // Only the first row bound with the matching reference animates, because refAnimate is
        // emptied right after.
        if (refAnimate.equals(lin.reference)) {
            img_anim.setVisibility(View.VISIBLE);
            final View v = img_anim;

            Animation fadeInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.fadein);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            v.startAnimation(fadeInAnimation);
            refAnimate = "";
        } else {
            img_anim.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.cistella_item, null);

    }

    /**
     * Scans linias for the first line whose reference equals id and returns its index: for
     * references A, B, C, "B" gives 1. An unmatched id returns linias.size(), 3 here. Nothing is
     * redrawn here; the row animates when it is next bound.
     */
    public int animateRow(String id) {

        refAnimate = id;
        int pos = 0;

        for (LineCistella linea : linias) {
            if (refAnimate.equals(linea.reference)) break;
            pos++;
        }

        return pos;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe base class which view inside each row is the SwipeLayout.
        return R.id.cist_list_swipe;
    }
}
