/*
 * Fills a list of offers with a spinner and a title above it. onActivityCreated builds the adapter
 * over the cached offers, then onStart either starts a network task (language, user account, app
 * version) or takes the title from the first cached offer. onGetOfertas gets the task's result: it
 * fills the adapter and cache, or shows a warning dialog chosen by msg. Tapping an offer stores
 * its position in ReferenciaController before opening the reference, and the next onStart hands
 * that position to the adapter once, then clears it to -1.
 */
package com.pelneren.remle.views.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.ProductoOferta;
import com.pelneren.remle.net.RemleNetworkTask;
import com.pelneren.remle.net.listeners.OfertasListener;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.views.adapters.OfertasAdapter;
import com.pelneren.remle.views.adapters.listeners.OfertaClickListener;
import com.pelneren.remle.views.custom.RecyclerViewDivider;

import java.util.ArrayList;

/**
 * List of the customer's offers. The list is cached in ReferenciaController and fetched from the
 * network only while that cache is empty.
 */
public class OfertasFragment extends RemleFragment implements OfertaClickListener, OfertasListener{

    /**
     * Set by the first tap in onOfertaSelected so later taps are ignored, and cleared in each
     * onStart so the screen takes taps again after a return.
     */
    private boolean selected = false;
    private RecyclerView ofertas;
    private OfertasAdapter adapter;
    private ProgressBar loading;
    private TextView titulo;

    public static OfertasFragment newInstance() {
        return new OfertasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the news screen, hence the novedades ids below.
        View v = inflater.inflate(R.layout.novedades_fragment, container, false);

        ofertas = (RecyclerView) v.findViewById(R.id.novedades_list);
        loading = (ProgressBar) v.findViewById(R.id.novedades_loading);
        titulo = (TextView) v.findViewById(R.id.novedades_titulo);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ofertas.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ofertas.setLayoutManager(mLayoutManager);

        RecyclerViewDivider dividerItemDecoration = new RecyclerViewDivider(getActivity(),
                ContextCompat.getColor(getActivity(),R.color.grey_remle));
        ofertas.addItemDecoration(dividerItemDecoration);

        //inicializar el adaptador
        adapter = new OfertasAdapter(ReferenciaController.getInstance().getOfertas(), this, -1);
        // The adapter starts over the controller's cached list, which is still empty on the first
        // visit until onGetOfertas passes values in.
        ofertas.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        selected = false;

        //comprobar ofertas
        if(ReferenciaController.getInstance().getOfertas().size() == 0) {
            // The list stays hidden and the spinner shown until onGetOfertas answers.
            ofertas.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);

            // Cleared because the title comes from the first offer's NOM, which is not known yet.
            titulo.setText("");

            //obtener las ofertas
            String appVersion = "";
            PackageManager manager = act.getPackageManager();
            try {
                PackageInfo info = manager
                        .getPackageInfo(act.getPackageName(), 0);
                // If the lookup fails, the empty appVersion is sent as it is.
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {}
            // Offers are per customer, so the account of the logged user is sent.
            new RemleNetworkTask(this, getString(R.string.idioma), UsuariController.getInstance().getUsuari().userAccount, appVersion).execute();
        }else{
            // Safe to read element 0 here, as the branch only runs when the cache holds at least
            // one offer.
            titulo.setText(ReferenciaController.getInstance().getOfertas().get(0).getNOM());
        }

        //esperar resultado de una referencia sobre una oferta
        if(ReferenciaController.getInstance().getPosOfertaResult() != -1){
            // A value other than -1 was stored by onOfertaSelected before leaving. Setting it back
            // to -1 afterwards means the animation runs on one return only.
            adapter.setAnimatePosition(ReferenciaController.getInstance().getPosOfertaResult());
            adapter.notifyDataSetChanged();
            ReferenciaController.getInstance().setPosOfertaResult(-1);
        }

    }

    @Override
    public void onOfertaSelected(String refCode, int pos) {

        if(!selected) {

            selected = true;

            ReferenciaController.getInstance().resetSearch();
            // Kept in the controller rather than in this fragment, so it is still there when this
            // screen starts again.
            ReferenciaController.getInstance().setPosOfertaResult(pos);

            NovedadesFragment.openReferencia(this, refCode, loading);
        }
    }

    @Override
    public void onGetOfertas(ArrayList<ProductoOferta> values, String msg) {
        // Hidden in every outcome. On failure the list stays invisible and the cache stays empty,
        // so the next onStart asks again.
        loading.setVisibility(View.GONE);
        // For example, 3 offers with msg "OK" fill the list, and the title becomes the first
        // offer's NOM.
        if(msg.equals("OK") && values != null && values.size()>0){

            ofertas.setVisibility(View.VISIBLE);
            titulo.setText(values.get(0).getNOM());
            adapter.setInfo(values);
            adapter.notifyDataSetChanged();

            //GUARDAR OFERTAS EN CONTROLLER
            ReferenciaController.getInstance().setOfertas(values);

        }else if(msg.equals("TIMEOUT_ERROR")){
            //mostrar msg error de timeout
            String title = OfertasFragment.this.act.getString(R.string.msg_war);
            String msg2 = OfertasFragment.this.act.getString(R.string.msg_timeout);
            String button1 = OfertasFragment.this.act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(OfertasFragment.this.act, title, msg2, button1);
        }else if(msg.equals("NETWORK_ERROR")){
            //mostrar msg error
            String title = OfertasFragment.this.act.getString(R.string.msg_war);
            String msg2 = OfertasFragment.this.act.getString(R.string.msg_generic);
            String button1 = OfertasFragment.this.act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(OfertasFragment.this.act, title, msg2, button1);
        }else{
            //mostrar msg error
            String title = OfertasFragment.this.act.getString(R.string.msg_war);
            String button1 = OfertasFragment.this.act.getString(R.string.msg_ok);
            // Any other msg is shown to the user as the dialog's text.
            DialogsUtils.showDialog(OfertasFragment.this.act, title, msg, button1);
        }
    }

}
