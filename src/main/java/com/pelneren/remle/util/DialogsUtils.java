/*
 * Builds and shows the app's modal dialogs: plain alerts with one button, and custom layouts that
 * explain a product symbol with an image and text. Each method creates a new dialog and wires its
 * buttons. It then fills views looked up by id in the layout set just before and calls show()
 * last, so every id it uses must exist in that layout. The mail legend can start an email app, and
 * the no-sale legend passes map taps to the caller's listener before it closes.
 */
package com.pelneren.remle.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelneren.remle.R;
import com.pelneren.remle.views.custom.TextViewSameHeightWidth;

public class DialogsUtils {

    /**
     * Not cancelable, so back presses and taps outside are ignored; only the button closes the
     * dialog, through cancel().
     */
    public static void showDialog(Context ctx, String titulo, String mensaje, String labelBoton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(mensaje);
        builder.setTitle(titulo);
        builder.setCancelable(false);
        builder.setPositiveButton(labelBoton, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * With a null listener this behaves like the overload above. A given listener replaces the
     * default one, and AlertDialog still dismisses itself once the positive button has run it.
     */
    public static void showDialog(Context ctx, String titulo, String mensaje, String labelBoton,
                                  DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(mensaje);
        builder.setTitle(titulo);
        builder.setCancelable(false);
        if (listener == null) {
            builder.setPositiveButton(labelBoton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setPositiveButton(labelBoton, listener);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the legend for availability in other warehouses, with a Send button that opens an
     * email draft filled with the reference, quantity and price.
     */
    public static void showSimbolsLegendMail(final String refer, final String cant, final String price,
                                             final Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.leyenda_imagenes_email);
        dialog.setTitle(R.string.info_title);

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.leyenda_mail_cancelar);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button dialogButtonSend = (Button) dialog.findViewById(R.id.leyenda_mail_enviar);
        dialogButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailSubject = ctx.getString(R.string.search_mail_subject);
                // The replacements run in the order ref, cant, price on the growing string, so a
                // value that itself holds a later tag is replaced too: refer A@cant with cant 2
                // gives A2. A null argument makes replace throw when Send is tapped.
                String emailText = ctx.getString(R.string.leyenda_mail_text)
                        .replace(Constants.TAG_MAIL_REFERENCIA, refer)
                        .replace(Constants.TAG_MAIL_CANTIDAD, cant)
                        .replace(Constants.TAG_MAIL_PRECIO, price);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"atencionalcliente@shop.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                // The message/rfc822 type limits the choice to apps that handle email.
                emailIntent.setType("message/rfc822");

                // If no app can take the intent, the exception is swallowed. The dialog stays open
                // in both cases, since Send never dismisses it.
                try {
                    ctx.startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        // Title, text and icon are fixed here; none of the method's arguments change them.
        TextView tv = (TextView) dialog.findViewById(R.id.leyenda_title);
        tv.setText(R.string.info_title);
        tv = (TextView) dialog.findViewById(R.id.leyenda_text);
        tv.setText(ctx.getString(R.string.leyenda_dispo_otros_almacenes));
        ImageView iv = (ImageView) dialog.findViewById(R.id.leyenda_image);
        iv.setImageResource(R.drawable.ic_dispo);

        dialog.show();
    }

    /**
     * tipo picks the text and image; a tipo without a case keeps the empty text and the launcher
     * icon.
     */
    public static void showSimbolsLegend(Context ctx, int tipo) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.leyenda_imagenes_dialog);

        Button dialogButton = (Button) dialog.findViewById(R.id.leyenda_cancelar);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        String texto = "";
        int id_imagen = R.drawable.ic_launcher;
        // Looked up before the switch because the offer case hides it and shows the
        // TextViewSameHeightWidth view in its place.
        ImageView iv = (ImageView) dialog.findViewById(R.id.leyenda_image);

        switch (tipo) {
            case Constants.LEYENDA_OFERTAS_CANTIDAD:
                texto = ctx.getString(R.string.leyenda_ofertas_cantidad);
                iv.setVisibility(View.GONE);
                TextViewSameHeightWidth ofertaImage = (TextViewSameHeightWidth) dialog.findViewById(R.id.leyenda_image_oferta);
                ofertaImage.setVisibility(View.VISIBLE);
                break;
            case Constants.LEYENDA_LOTE_IRROMPIBLE:
                texto = ctx.getString(R.string.leyenda_lote_irrompible);
                id_imagen = R.drawable.lotepack;
                break;
            case Constants.LEYENDA_NO_VENTA:
                texto = ctx.getString(R.string.leyenda_no_venta);
                id_imagen = R.drawable.noventa;
                break;
        }

        TextView tv = (TextView) dialog.findViewById(R.id.leyenda_text);
        tv.setText(texto);
        iv.setImageResource(id_imagen);

        dialog.show();
    }

    /**
     * Shows the no-sale legend with a map area; tapping that area runs mapClick before dismissing
     * the dialog. A null mapClick throws only when the map area is tapped.
     */
    public static void showNoVenta(Context ctx, final View.OnClickListener mapClick) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.leyenda_no_venta);
        dialog.setTitle(R.string.info_title);

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.leyenda_cancelar);
        View mapaLayout = dialog.findViewById(R.id.leyenda_mapa);

        mapaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapClick.onClick(v);
                dialog.dismiss();
            }
        });

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView iv = (ImageView) dialog.findViewById(R.id.leyenda_image);

        String texto = ctx.getString(R.string.leyenda_no_venta);
        int id_imagen = R.drawable.noventa;

        TextView tv = (TextView) dialog.findViewById(R.id.leyenda_text);
        tv.setText(texto);
        iv.setImageResource(id_imagen);

        dialog.show();
    }
}
