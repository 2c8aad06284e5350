/*
 * Opens PDFRembleActivity with the legal notice PDF URL as soon as the fragment is created. The
 * first onResume only sets esc. Any later resume, such as on returning from the viewer, calls
 * onBackPressed and leaves this screen.
 */
package com.pelneren.remle.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.remle.PDFRembleActivity;
import com.pelneren.remle.R;
import com.pelneren.remle.util.URLImagesGenerator;

public class AvisLegalFragment extends RemleFragment {
    private boolean esc = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.condiciones_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = new Intent(act, PDFRembleActivity.class);
        intent.putExtra("url", URLImagesGenerator.getUrlPdfAvisoLegal(act));
        startActivity(intent);
    }

    /**
     * Evento out funcion que se ejecuta cuando volvemos a entrar en la app
     */
    @Override
    public void onResume() {
        super.onResume();
        // False only on the first resume after creation, which would otherwise close the screen
        // before the viewer is seen.
        if (esc) {
            act.onBackPressed();
        }
        esc = true;
    }
}
