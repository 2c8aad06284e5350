/*
 * Shows the sales conditions page in a WebView, with JavaScript enabled and UTF-8 as the default
 * text encoding.
 */
package com.pelneren.remle.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.pelneren.remle.R;

public class CondicionesFragment extends RemleFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.condiciones_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.act.showMenuMsg(false);

        WebView myWebView = (WebView) this.act.findViewById(R.id.condiciones_webView);
        myWebView.getSettings().setDefaultTextEncodingName("utf-8");
        myWebView.getSettings().setJavaScriptEnabled(true);
        // The path holds a language segment from the idioma_web string resource, so for a value
        // such as "es" the page is /es/page/condiciones-de-venta.html.
        myWebView.loadUrl("https://www.shop.example/" + getString(R.string.idioma_web) + "/page/condiciones-de-venta.html");
    }
}
