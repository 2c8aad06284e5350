/*
 * Lists new products in a RecyclerView whose data comes from the list cached in
 * ReferenciaController. onStart sends a RemleNetworkTask only when that cache is empty, and
 * onGetNovedades fills the adapter and stores the list so later visits skip the request. Selecting
 * an item records its position, and openReferencia normalises the code, loads it with
 * LoadInfoReferenciaTask when it isn't cached, and opens ReferenciaFragment. On return, onStart
 * has the adapter animate the recorded position and then clears it.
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
import com.pelneren.remle.models.Novedad;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.net.RemleNetworkTask;
import com.pelneren.remle.net.listeners.NovedadesListener;
import com.pelneren.remle.tasks.LoadInfoReferenciaTask;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.adapters.NovedadesAdapter;
import com.pelneren.remle.views.adapters.listeners.NovedadClickListener;
import com.pelneren.remle.views.custom.RecyclerViewDivider;

import java.util.ArrayList;

public class NovedadesFragment extends RemleFragment implements NovedadClickListener, NovedadesListener{

    /**
     * Blocks a second selection while one is being opened; onStart resets it so the list responds
     * again after returning.
     */
    private boolean selected = false;
    private RecyclerView novedades;
    private NovedadesAdapter adapter;
    private ProgressBar loading;
    private TextView titulo;

    public static NovedadesFragment newInstance() {
        return new NovedadesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.novedades_fragment, container, false);

        // These views come from this fragment's own inflated layout, not from the activity.
        novedades = (RecyclerView) v.findViewById(R.id.novedades_list);
        loading = (ProgressBar) v.findViewById(R.id.novedades_loading);
        titulo = (TextView) v.findViewById(R.id.novedades_titulo);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        novedades.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        novedades.setLayoutManager(mLayoutManager);

        RecyclerViewDivider dividerItemDecoration = new RecyclerViewDivider(getActivity(),
                ContextCompat.getColor(getActivity(),R.color.grey_remle));
        novedades.addItemDecoration(dividerItemDecoration);

        //inicializar el adaptador
        adapter = new NovedadesAdapter(ReferenciaController.getInstance().getNovedades(), this, -1);
        // The adapter starts on whatever list the controller holds, which may be empty until
        // onGetNovedades supplies data.
        novedades.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        selected = false;

        //comprobar novedades
        if(ReferenciaController.getInstance().getNovedades().size() == 0) {
            // An empty cache hides the list, shows the spinner and blanks the title until the
            // response arrives.
            novedades.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);

            titulo.setText("");

            //obtener las novedades
            String appVersion = "";
            // The app's version name is sent with the request; if the package lookup fails,
            // appVersion keeps its initial value.
            PackageManager manager = act.getPackageManager();
            try {
                PackageInfo info = manager
                        .getPackageInfo(act.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {}
            // Passing this as listener routes the response to onGetNovedades.
            new RemleNetworkTask(this, getString(R.string.idioma), appVersion).execute();
        }else{
            // The title shown is the NOM of the first cached entry.
            titulo.setText(ReferenciaController.getInstance().getNovedades().get(0).getNOM());
        }

        //esperar resultado de una referencia sobre una novedad
        if(ReferenciaController.getInstance().getPosNovedadResult() != -1){
            // The position was stored by onNovedadSelected before leaving. It is animated once and
            // then reset to -1, so later starts don't repeat the animation.
            adapter.setAnimatePosition(ReferenciaController.getInstance().getPosNovedadResult());
            adapter.notifyDataSetChanged();
            ReferenciaController.getInstance().setPosNovedadResult(-1);
        }

    }

    @Override
    public void onNovedadSelected(String refCode, int pos) {

        if(!selected) {

            selected = true;

            // The search state is cleared before the position is recorded and the product is
            // opened.
            ReferenciaController.getInstance().resetSearch();
            ReferenciaController.getInstance().setPosNovedadResult(pos);

            openReferencia(this, refCode, loading);
        }
    }

    /**
     * Opens a listed product's detail, loading it first when it isn't cached. OfertasFragment
     * opens its products the same way.
     */
    static void openReferencia(RemleFragment fragment, String refCode, final ProgressBar loading) {
        // Without a logged-in user, the account stays null and the language comes from the
        // fragment's idioma resource.
        Usuari u = UsuariController.getInstance().getUsuari();
        String userAccount = null, lang = fragment.getString(R.string.idioma);

        if(u != null){
            userAccount = u.userAccount;
            lang = u.lang;
        }

        //Eliminar puntos
        final String refFinal;
        // Dots are removed and then leading zeros are stripped, but the lookahead keeps the last
        // zero: "00.123.4" becomes "1234", and "000" becomes "0".
        if(refCode.contains(".")){
            refCode = refCode.replace(".","");
        }
        refFinal = refCode.replaceFirst("^0+(?!$)", "");
        // A reference already in the cache opens straight away, without a network call.
        if (ReferenciaController.getInstance().getReferencia(refFinal) == null) {
            LoadInfoReferenciaTask getInfoRef = new LoadInfoReferenciaTask(fragment.act, refFinal, userAccount, lang) {

                @Override
                protected void onPreExecute() {
                    // Only the spinner is shown; the calling fragment's list stays visible during
                    // the load.
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    loading.setVisibility(View.GONE);
                    // "2" opens the product if it is now cached. Any failure, whether a missing
                    // entry, "NETWORK_ERROR" or another response, shows a dialog, clears the
                    // search and goes to InicialFragment.
                    switch (response) {
                        case "2":
                            Referencia referencia = ReferenciaController.getInstance().getReferencia(refFinal);
                            if (referencia != null) {
                                Utils.launchFragment(ReferenciaFragment.newInstance(refFinal), fragment.act);
                            } else {
                                //mostrar msg error
                                String title = fragment.act.getString(R.string.msg_error);
                                String msg = fragment.act.getString(R.string.msg_generic);
                                String button1 = fragment.act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(fragment.act, title, msg, button1);
                                ReferenciaController.getInstance().resetSearch();
                                Utils.launchFragment(new InicialFragment(), fragment.act);
                                loading.setVisibility(View.GONE);
                            }
                            break;
                        case "NETWORK_ERROR":
                            //mostrar msg error
                            String title = fragment.act.getString(R.string.msg_war);
                            String msg = fragment.act.getString(R.string.msg_internet);
                            String button1 = fragment.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(fragment.act, title, msg, button1);
                            ReferenciaController.getInstance().resetSearch();
                            Utils.launchFragment(new InicialFragment(), fragment.act);
                            loading.setVisibility(View.GONE);
                            break;
                        default:
                            //mostrar msg error
                            title = fragment.act.getString(R.string.msg_error);
                            msg = fragment.act.getString(R.string.msg_generic);
                            button1 = fragment.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(fragment.act, title, msg, button1);
                            ReferenciaController.getInstance().resetSearch();
                            Utils.launchFragment(new InicialFragment(), fragment.act);
                            loading.setVisibility(View.GONE);
                            break;
                    }
                }
            };
            getInfoRef.execute();
        }else{
            Utils.launchFragment(ReferenciaFragment.newInstance(refFinal), fragment.act);
        }
    }

    @Override
    public void onGetNovedades(ArrayList<Novedad> values, String msg) {
        loading.setVisibility(View.GONE);
        // The list is filled only for "OK" with a non-empty list; an "OK" with no entries falls
        // through to the last branch.
        if(msg.equals("OK") && values != null && values.size()>0){

            novedades.setVisibility(View.VISIBLE);
            titulo.setText(values.get(0).getNOM());
            adapter.setInfo(values);
            adapter.notifyDataSetChanged();

            //GUARDAR NOVEDADES EN CONTROLLER
            ReferenciaController.getInstance().setNovedades(values);

        }else if(msg.equals("TIMEOUT_ERROR")){
            //mostrar msg error de timeout
            String title = NovedadesFragment.this.act.getString(R.string.msg_war);
            String msg2 = NovedadesFragment.this.act.getString(R.string.msg_timeout);
            String button1 = NovedadesFragment.this.act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(NovedadesFragment.this.act, title, msg2, button1);
        }else if(msg.equals("NETWORK_ERROR")){
            //mostrar msg error
            String title = NovedadesFragment.this.act.getString(R.string.msg_war);
            String msg2 = NovedadesFragment.this.act.getString(R.string.msg_generic);
            String button1 = NovedadesFragment.this.act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(NovedadesFragment.this.act, title, msg2, button1);
        }else{
            //mostrar msg error
            String title = NovedadesFragment.this.act.getString(R.string.msg_war);
            // In this branch, the raw msg string itself is shown as the dialog text.
            String button1 = NovedadesFragment.this.act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(NovedadesFragment.this.act, title, msg, button1);
        }
    }

}
