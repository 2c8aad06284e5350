/*
 * Shows search results as a list of either references or families, reading and writing its state
 * through the ReferenciaController singleton. When the fragment's activity is ready, it reuses
 * results cached in the controller and scrolls back to the saved position; otherwise it runs a
 * SearchTask with the controller's current reference and family terms and the user's account and
 * language. It then picks the adapter from the task's result code. Each item click stores the
 * clicked position in the controller before navigating, so that coming back can restore it. A
 * family click either opens a new list or searches for that family and jumps straight to its
 * product.
 */
package com.pelneren.remle.views.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Familia;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.tasks.SearchTask;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.adapters.FamiliaAdapter;
import com.pelneren.remle.views.adapters.ReferenciaAdapter;

import java.util.ArrayList;

public class ListasFragment extends RemleFragment  implements AdapterView.OnItemClickListener {

    public ListasFragment(){}

    private ListView results;
    private ProgressBar loading;
    private ReferenciaAdapter adapterReferencia;
    private FamiliaAdapter adapterFamilia;
    /**
     * Selects which adapter onItemClick reads from. It must be updated every time the list's
     * adapter is replaced, or a click would index into the wrong adapter.
     */
    private boolean typeReferencia = false;
    private String key;
    private String idFamilia;

    /**
     * Stores the search key and family in the argument bundle under "key" and "familia".
     */
    public static ListasFragment newInstance(String clave,String familia){
        ListasFragment fragment = new ListasFragment();

        Bundle args = new Bundle();
        args.putString("key", clave);
        args.putString("familia", familia);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it. The list and spinner are looked up in
        // onActivityCreated, once getView() returns this layout.
        return inflater.inflate(R.layout.search_fragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        results = getView().findViewById(R.id.search_list);
        loading = getView().findViewById(R.id.search_loading);

        // The listener is set before any adapter, so both kinds of list route their clicks through
        // onItemClick.
        results.setOnItemClickListener(this);

        // Cached references are reused only when there are at least two. A single cached reference
        // falls through to the family check or to a new search, because a one-item result is
        // opened directly in case "2" below.
        if (ReferenciaController.getInstance().getReferenciaResult()!=null && ReferenciaController.getInstance().getReferenciaResult().size()>1) {
            adapterReferencia = new ReferenciaAdapter(act);
            results.setAdapter(adapterReferencia);
            typeReferencia = true;

            // Restores the position that onItemClick saved, so returning from a product scrolls
            // back to the tapped row and animates it.
            int pos = ReferenciaController.getInstance().getPosReferenciaResult();
            results.setSelection(pos);
            adapterReferencia.animatePosition(pos);

        }else if(ReferenciaController.getInstance().getFamiliaResult()!=null && ReferenciaController.getInstance().getFamiliaResult().size()>0 && (ReferenciaController.getInstance().getFamiliaSearch()==null || ReferenciaController.getInstance().getFamiliaSearch().length()==0) ){
            // This branch runs when at most one reference is cached, families are cached and no
            // family filter is set. A non-empty filter means the user opened a family, which has
            // to trigger a fresh reference search instead.
            adapterFamilia = new FamiliaAdapter(act);
            results.setAdapter(adapterFamilia);
            typeReferencia = false;

            int pos = ReferenciaController.getInstance().getPosFamiliaResult();
            results.setSelection(pos);
            adapterFamilia.animatePosition(pos);

        }else{

            // The user defaults to null and the language to the app's idioma resource. A logged-in
            // Usuari replaces both with its account and its language.
            String user = null;
            String lang = this.getString(R.string.idioma);
            Usuari usr = UsuariController.getInstance().getUsuari();
            if(usr!=null){
                user=usr.userAccount;
                lang = usr.lang;
            }

            // The search takes its terms from the controller, and onPostExecute reads the results
            // back from the controller rather than from the result string.
            new SearchTask(act , ReferenciaController.getInstance().getReferenciaSearch(), ReferenciaController.getInstance().getFamiliaSearch(),user, lang){
                @Override
                protected void onPreExecute() {
                    // The list is hidden and the spinner shown while the search runs. The end of
                    // onPostExecute reverses both whatever the result.
                    results.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // "1" means families were found, "2" means references were found, and any
                    // other value is an error string.
                    switch (result){
                        case "1":
                            //displays families list
                            adapterFamilia = new FamiliaAdapter(act);
                            results.setAdapter(adapterFamilia);
                            typeReferencia = false;

                            break;
                        case "2":
                            //1 we directly show product
                            if (ReferenciaController.getInstance().getReferenciaResult().size()==1){
                                act.getSupportFragmentManager().popBackStack();
                                Utils.launchFragment(ReferenciaFragment.newInstance(ReferenciaController.getInstance().getReferenciaResult().get(0).refCode),act);
                            }else {
                                //we list the product
                                adapterReferencia = new ReferenciaAdapter(act);
                                results.setAdapter(adapterReferencia);
                                typeReferencia = true;
                            }
                            break;
                        default:
                            // A result starting with ERROR_WS_NO_DATA means nothing matched. A
                            // logged-in user is offered the email dialog and an anonymous user
                            // gets a plain notice; in both cases the initial screen is launched.
                            if(result.startsWith(Constants.ERROR_WS_NO_DATA)){
                                Usuari usr = UsuariController.getInstance().getUsuari();
                                if (usr!=null)
                                    showDialogNotFound(usr);
                                else {
                                    String title = act.getString(R.string.msg_caution);
                                    String msg = act.getString(R.string.err_prod_not_found_title);
                                    String btn =  act.getString(R.string.msg_ok);
                                    DialogsUtils.showDialog(act, title, msg, btn);

                                    //reset
                                    ReferenciaController.getInstance().resetSearch();
                                }
                                Utils.launchFragment(new InicialFragment(),act);
                            }else {

                                // Any other result shows a generic error, resets the search state
                                // so the initial screen starts clean, and leaves this screen.
                                String title = act.getString(R.string.msg_error);
                                String msg = act.getString(R.string.msg_generic);
                                String btn =  act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, msg, btn);

                                //reset
                                ReferenciaController.getInstance().resetSearch();
                                Utils.launchFragment(new InicialFragment(),act);

                            }
                    }
                    // Runs after every branch, including those that launched another fragment.
                    results.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }

            }.execute();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        if( typeReferencia){
            // The saved position lets onActivityCreated scroll back to this row when the user
            // returns.
            Referencia ref = (Referencia)adapterReferencia.getItem(pos);
            ReferenciaController.getInstance().setPosReferenciaResult(pos);
            Utils.launchFragment(ReferenciaFragment.newInstance(ref.refCode),act);
        }else {
            Familia familia = (Familia) adapterFamilia.getItem(pos);

            //number of references in the family; a list is shown when it can't be read
            int n = 2;
            try{
                // For example, numRef "5" gives n = 5 and opens a list, while "1" or "0" searches
                // for the product. A null or non-numeric value leaves the default of 2.
                n = Integer.parseInt(familia.numRef);
            }catch (NumberFormatException e){}

            if (n>1){
                //display the reference list
                ReferenciaController.getInstance().setPosFamiliaResult(pos);
                // Setting the family filter makes the new ListasFragment skip its cached-family
                // branch, which requires an empty filter, and run a reference search for this
                // family.
                ReferenciaController.getInstance().setFamiliaSearch(familia.id);
                Utils.launchFragment(new ListasFragment(),act);
            }else {

                //show the product

                ReferenciaController.getInstance().setPosFamiliaResult(pos);
                // The same filter is set, but the search runs here instead of in a new fragment,
                // so that a family with a single product opens it directly.
                ReferenciaController.getInstance().setFamiliaSearch(familia.id);

                String user = null;
                String lang = this.getString(R.string.idioma);
                Usuari usr = UsuariController.getInstance().getUsuari();
                if(usr!=null){
                    user=usr.userAccount;
                    lang = usr.lang;
                }

                new SearchTask(act , ReferenciaController.getInstance().getReferenciaSearch(), ReferenciaController.getInstance().getFamiliaSearch(),user, lang){
                    @Override
                    protected void onPreExecute() {
                        results.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        switch (result){
                            // Only a references result is expected here, and the first one is
                            // opened.
                            case "2":
                                //we directly show the first product
                                ArrayList<Referencia> list = ReferenciaController.getInstance().getReferenciaResult();
                                if (list.size()>0){
                                    // The family filter is cleared before opening the product, so
                                    // that the family-list branch of onActivityCreated, which
                                    // needs an empty filter, can apply again on return.
                                    ReferenciaController.getInstance().setFamiliaSearch(null);
                                    Utils.launchFragment(ReferenciaFragment.newInstance(list.get(0).refCode),act);
                                }else {
                                    String title = act.getString(R.string.msg_error);
                                    String msg = act.getString(R.string.msg_generic);
                                    String btn =  act.getString(R.string.msg_ok);
                                    DialogsUtils.showDialog(act, title, msg, btn);
                                }
                                break;
                            // Network and timeout failures show their own messages and keep the
                            // user on the current list.
                            case "NETWORK_ERROR":

                                String title = act.getString(R.string.msg_error);
                                String msg = act.getString(R.string.msg_internet);
                                String btn =  act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, msg, btn);

                                break;
                            case "TIMEOUT_ERROR":
                                title = act.getString(R.string.msg_war);
                                msg = act.getString(R.string.msg_timeout);
                                btn =  act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, msg, btn);

                                break;
                            default:

                                // Only a no-data result leaves this screen for the initial one; a
                                // generic error just shows a dialog.
                                if(result.startsWith(Constants.ERROR_WS_NO_DATA)){
                                    Usuari usr = UsuariController.getInstance().getUsuari();
                                    if (usr!=null)
                                        showDialogNotFound(usr);
                                    else {

                                        title = act.getString(R.string.msg_caution);
                                        msg = act.getString(R.string.err_prod_not_found_title);
                                        btn =  act.getString(R.string.msg_ok);
                                        DialogsUtils.showDialog(act, title, msg, btn);

                                    }
                                    Utils.launchFragment(new InicialFragment(),act);
                                }else {

                                    title = act.getString(R.string.msg_error);
                                    msg = act.getString(R.string.msg_generic);
                                    btn =  act.getString(R.string.msg_ok);
                                    DialogsUtils.showDialog(act, title, msg, btn);
                                }
                        }
                        // Restores the list and hides the spinner after every outcome.
                        results.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }

                }.execute();
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, whose positive button opens an email compose
     * screen about the missing product. The caller launches the initial screen right after showing
     * it, so the negative button only closes the dialog.
     */
    private void showDialogNotFound(final Usuari usr){

        String title = act.getString(R.string.msg_caution);
        String msg = act.getString(R.string.err_prod_not_found_mail_info);

        String acept = act.getString(R.string.err_prod_not_found_send_email);
        String cancel = act.getString(R.string.msg_ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(acept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The recipients are a fixed service address and the user's own mail, and the body
                // identifies the user by account and name.
                String[] to = {"customer-service@shop.example", usr.mail};
                String subject = act.getString(R.string.search_mail_subject);

                String mail = usr.userAccount + " " + usr.name;

                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, to);
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, mail);

                // The message/rfc822 type limits the matching activities to apps that handle
                // email.
                email.setType("message/rfc822");

                // If no installed app can take the intent, startActivity throws
                // ActivityNotFoundException, which is turned into a generic error dialog instead
                // of a crash.
                try{
                    act.startActivity(email);

                }catch (ActivityNotFoundException e){
                    String title = act.getString(R.string.msg_error);
                    String msg = act.getString(R.string.msg_generic);
                    String btn =  act.getString(R.string.msg_ok);
                    DialogsUtils.showDialog(act, title, msg, btn);
                }

            }
        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
