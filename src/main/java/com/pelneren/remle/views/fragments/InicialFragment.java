package com.pelneren.remle.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelneren.remle.R;
import com.pelneren.remle.util.URLImagesGenerator;
import com.squareup.picasso.Picasso;

/**
 * Implements the inicial fragment.
 * This fragment shows the image of presentation which when pressed gives the focus to the search.
 */
public class InicialFragment extends RemleFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inicial_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The initial screen is the root, so the back menu is hidden.
        act.showMenuBack(false);
        // Views are looked up in this fragment's own view: the screen it replaces, reopened from
        // the drawer, may still be attached with the same ids.
        View splash = getView().findViewById(R.id.init_splash);
        ImageView splashImage = (ImageView) getView().findViewById(R.id.init_splash1);

        splash.setOnClickListener(this);

        // The image URL depends on the language resource. The bundled image shows while loading
        // and if the download fails.
        Picasso.get().load(URLImagesGenerator.getUrlImagesInitialView(getString(R.string.idioma)))
                .error(R.drawable.imagen_unica)
                .placeholder(R.drawable.imagen_unica)
                .into(splashImage);
    }

    @Override
    public void onClick(View view) {
        act.searchFocus();
    }

}
