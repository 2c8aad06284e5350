/*
 * Shows the notice picked earlier in AvisosController: image, title, text, start date, an optional
 * review link and a PDF button. The PDF button is shown only when ExistPdfTask reports that the
 * file exists. On creation, a notice that has no read date and is not general is passed to
 * OperationAvisTask with operation 1. The PDF button opens PDFRembleActivity, and the review link
 * opens the app's store page.
 */
package com.pelneren.remle.views.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.remle.PDFRembleActivity;
import com.pelneren.remle.R;
import com.pelneren.remle.controllers.AvisosController;
import com.pelneren.remle.models.Avis;
import com.pelneren.remle.tasks.ExistPdfTask;
import com.pelneren.remle.tasks.OperationAvisTask;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AvisFragment extends RemleFragment implements View.OnClickListener {

    /**
     * Taken from AvisosController.getAvisPicked() in onActivityCreated. It is used without a null
     * check, so a notice must be picked before this fragment opens.
     */
    private Avis avis;
    private ImageView imgAvis;
    private RelativeLayout info;
    private ProgressBar loading;
    private TextView txtAvis;
    private TextView txtTitol;
    private TextView textData;
    private TextView txtResenya;
    private Button butPdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.aviso_detail_fragment, container, false);
    }

    /**
     * Creacion actividad
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act.showMenuMsg(false);

        loading = act.findViewById(R.id.aviso_loading);
        info = act.findViewById(R.id.aviso_layout_info);

        imgAvis = act.findViewById(R.id.aviso_imagen);
        txtAvis = act.findViewById(R.id.aviso_text);
        txtTitol = act.findViewById(R.id.aviso_titulo);
        textData = act.findViewById(R.id.aviso_fecha);
        txtResenya = act.findViewById(R.id.aviso_resenya);
        butPdf = act.findViewById(R.id.aviso_but_pdf);

        //Listeners
        imgAvis.setOnClickListener(this);
        // This listener is set again or removed by cargarInformacionPDF, depending on whether the
        // PDF exists.
        butPdf.setOnClickListener(this);
        txtResenya.setOnClickListener(this);
        act.showMenuMsg(false);
        // Avis
        avis = AvisosController.getInstance().getAvisPicked();
        //Cargar informacion
        initializeInfo();
        //Cargar informacion PDF
        cargarInformacionPDF();
        // A read date of at most one character counts as unread. fechaLectura must therefore be
        // non-null, and general notices are never sent.
        if (avis.fechaLectura.length() <= 1 && !avis.general) {//Marcar com a leido
            new OperationAvisTask(act, avis.codigo, 1).execute();
        }
    }

    /**
     * Cargar informacion PDF
     */
    private void cargarInformacionPDF() {
        // While the existence check runs, the details are hidden behind a progress bar and shown
        // again when it ends.
        if (avis.hasPDF()) {
            new ExistPdfTask(avis.getUrlPdf()) {
                @Override
                protected void onPreExecute() {
                    info.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Boolean exists) {
                    super.onPostExecute(exists);
                    info.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    if (exists) {
                        butPdf.setVisibility(View.VISIBLE);
                        butPdf.setOnClickListener(AvisFragment.this);
                    } else {
                        // INVISIBLE rather than GONE keeps the button's space, so the layout does
                        // not shift. The listener is removed as well.
                        butPdf.setVisibility(View.INVISIBLE);
                        butPdf.setOnClickListener(null);
                    }
                }
            }.execute();
        } else {
            butPdf.setVisibility(View.INVISIBLE);
            butPdf.setOnClickListener(null);
        }
    }

    /**
     * Cargar la informacion
     */
    private void initializeInfo() {
        //Posar totes les dades
        imgAvis.setImageResource(R.drawable.remle_item_background);
        // The background drawable is shown first. Picasso replaces it when the image loads and
        // falls back to the same drawable on error.
        Picasso.get().load(avis.getUrlImg()).error(R.drawable.remle_item_background).into(imgAvis);
        //Text
        txtAvis.setText(avis.text);
        //Titulo
        txtTitol.setText(avis.titol);
        //Data
        String date = "";
        // The start date is parsed with Avis.formatAvisoDate and shown as day/month/year. A parse
        // failure leaves the date text empty.
        try {
            Date dateObj = Avis.formatAvisoDate.parse(avis.fechaIni);
            date = new SimpleDateFormat("dd/MM/yyyy").format(dateObj);
        } catch (final ParseException e) {
            // nothing
        }
        textData.setText(date);

        if (avis.resenya) {
            txtResenya.setVisibility(View.VISIBLE);
        } else {
            txtResenya.setVisibility(View.GONE);
        }
    }

    /**
     * Metode onClick
     *
     * @param v - view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aviso_but_pdf:
                Intent intent = new Intent(act, PDFRembleActivity.class);
                intent.putExtra("url", avis.getUrlPdf());
                startActivity(intent);
                break;
            case R.id.aviso_resenya:
                //link para valorar la app
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
                PackageManager manager = act.getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(shareIntent, 0);
                boolean found = false;
                for (ResolveInfo info : infos) {
                    if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        ActivityInfo activity = info.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        // Sets the flags to start in a new task and reset that task if needed,
                        // then pins the component to the store activity.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(name);
                        act.startActivity(shareIntent);
                        found = true;
                        break;
                    }
                }

                // With no matching store app, the same page is opened as a web link.
                if (!found) {
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
                    act.startActivity(linkIntent);
                }
                break;
        }
    }
}
