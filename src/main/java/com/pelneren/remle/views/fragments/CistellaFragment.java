/*
 * Shows the signed-in user's shopping cart and lets them delete a line, edit a line's comment,
 * open a line's product page, or go on to checkout. On start it checks the session, loads the cart
 * into CistellaController if the controller holds none, then binds a LineaCistellaAdapter to the
 * list and shows the total. The adapter calls back into the three LineaCistellaListener methods.
 * Each line edit sends UpdateLineCistellaTask, reloads the whole cart with LoadCistellaTask, then
 * refreshes the adapter and the total from the controller. Before each session check, line update,
 * purchase reload and product lookup, the list, button and total panels are hidden behind the
 * spinner, and they are shown again afterwards unless the fragment is replaced.
 */
package com.pelneren.remle.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.interfaces.SelectedItemKeeper;
import com.pelneren.remle.models.LineCistella;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.tasks.CheckSession;
import com.pelneren.remle.tasks.LoadCistellaTask;
import com.pelneren.remle.tasks.LoadInfoReferenciaTask;
import com.pelneren.remle.tasks.UpdateLineCistellaTask;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.adapters.LineaCistellaAdapter;
import com.pelneren.remle.views.adapters.listeners.LineaCistellaListener;

/**
 * The hosting activity is reached through act, which is inherited and not declared here. It serves
 * as context for every task and dialog, as the SelectedItemKeeper and as the target of fragment
 * launches. This fragment is the listener handed to its adapter, so row actions on the list arrive
 * at the On methods below.
 */
public class CistellaFragment extends RemleFragment implements View.OnClickListener, LineaCistellaListener {

    /**
     * Last cart total read from CistellaController, and 0 until loadInfo runs. The purchase button
     * compares it with exactly 0 to refuse an order with no price, so it must be reread after
     * every cart reload, as the delete and comment paths do.
     */
    private double total;

    /**
     * Gets a click listener only when a user exists, so for a visitor with no user a tap on it
     * does nothing.
     */
    private Button butComprar;
    private TextView txtTotal;
    private ListView lineas;
    /**
     * Shown while a task runs, in place of the list, the purchase button and the two total panels,
     * which are always toggled together as one group.
     */
    private ProgressBar loading;
    /**
     * User snapshot taken once in onActivityCreated. When it is null, no session check runs, the
     * purchase button gets no listener and the list is never filled.
     */
    private Usuari usr;
    private RelativeLayout layoutTotal,ivaLayout;
    /**
     * Points at the activity. OnClickLinea stores the position of the tapped row through it.
     */
    private SelectedItemKeeper mSelectedItemKeeper;
    /**
     * Null until loadInfo binds it. The purchase check treats null like an empty cart, and the
     * refresh after a delete or a comment edit relies on it already being set.
     */
    private LineaCistellaAdapter adapterCistella;
    /**
     * Only inflates the layout, without attaching it to the container. Views are bound and
     * listeners set later in onActivityCreated, once getView() returns this tree.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cistella_fragment, container, false);
    }

    /**
     * Runs after the view exists, so getView() is non-null here. It reads the user and binds the
     * views. For a user it then runs the session check, whose result decides between loading the
     * cart, showing the one the controller already holds, logging out, or reporting no network.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Later handlers use this snapshot, except OnClickLinea, which asks the controller again.
        this.usr = UsuariController.getInstance().getUsuari();

        // Views are looked up in this fragment's own view: a leaving cart, opened again from the
        // drawer, may still be attached with the same ids.
        lineas = (ListView) getView().findViewById(R.id.cistella_lines);
        loading = (ProgressBar)getView().findViewById(R.id.cistella_loading);
        this.butComprar = (Button)getView().findViewById(R.id.cistella_but_comprar);
        this.txtTotal = (TextView) getView().findViewById(R.id.cistella_total);
        layoutTotal=(RelativeLayout)getView().findViewById(R.id.cistella_layout_total);
        ivaLayout=(RelativeLayout)getView().findViewById(R.id.iva_layout);
        // The sales conditions link is wired for every visit, with or without a user, unlike the
        // purchase button below.
        getView().findViewById(R.id.citella_condiciones_venta).setOnClickListener(this);

        // OnClickLinea reports the tapped row position to the activity through this reference.
        this.mSelectedItemKeeper = this.act;

        this.act.showMenuBack(false);

        // comprobar que hay una sesion activa
        if(this.usr != null){
            // The listener is set only here, so a tap on purchase always finds usr non-null.
            butComprar.setOnClickListener(this);
            // onPreExecute hides the cart panels while the session is checked. onPostExecute
            // receives a session code that is compared with the Constants values.
            new CheckSession(this.act){
                @Override
                protected void onPreExecute() {
                    lineas.setVisibility(View.GONE);
                    butComprar.setVisibility(View.GONE);
                    layoutTotal.setVisibility(View.GONE);
                    ivaLayout.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);

                    // With a live session the cart is fetched only when the controller holds none.
                    // A cart already held in CistellaController is shown without a network call.
                    if(result == Constants.SESSION_OPEN){
                        if(CistellaController.getInstance().getCistella() == null){
                            // Overrides no onPreExecute, so it changes no visibility itself. On OK
                            // it binds the adapter through loadInfo. On any failure it shows a
                            // dialog, clears the search state and replaces this fragment with
                            // InicialFragment.
                            new LoadCistellaTask(CistellaFragment.this.act, usr.userAccount, usr.userNick, true){
                                @Override
                                protected void onPostExecute(String status){
                                    super.onPostExecute(status);
                                    if(status.equals("OK")){
                                        loadInfo();
                                    }
                                    else if(status.equals("NETWORK_ERROR")){
                                        String title = act.getString(R.string.msg_error);
                                        String message = act.getString(R.string.err_no_network);
                                        String txtButton = act.getString(R.string.msg_ok);
                                        DialogsUtils.showDialog(act, title, message, txtButton);
                                        ReferenciaController.getInstance().resetSearch();

                                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                                        return;
                                    }else if(status.equals("TIMEOUT_ERROR")){
                                        String title = act.getString(R.string.msg_war);
                                        String message = act.getString(R.string.msg_timeout);
                                        String txtButton = act.getString(R.string.msg_ok);
                                        DialogsUtils.showDialog(act, title, message, txtButton);
                                        ReferenciaController.getInstance().resetSearch();

                                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                                        return;
                                    }
                                    else if(!status.equals("OK")){
                                        String title = act.getString(R.string.msg_error);
                                        String message = act.getString(R.string.msg_generic);
                                        String txtButton = act.getString(R.string.msg_ok);
                                        DialogsUtils.showDialog(act, title, message, txtButton);
                                        ReferenciaController.getInstance().resetSearch();

                                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                                        return;
                                    }
                                }
                            }.execute();
                        }else{
                            // The cart is already held, so it is bound straight away with no round
                            // trip.
                            loadInfo();
                        }

                    }else if(result == Constants.SESSION_CLOSED){
                        String title = act.getString(R.string.msg_war);
                        String message = act.getString(R.string.cist_msg_session_no_ok);
                        String txtButton = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, txtButton);

                        UsuariController.getInstance().makeLogout(act);
                        act.setLogin(null);
                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                    }
                    else{
                        String title = act.getString(R.string.msg_war);
                        String message = act.getString(R.string.err_no_network);
                        String txtButton = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, txtButton);
                    }

                    // Runs after every branch above, including right after a cart load has been
                    // started, so the spinner is hidden and the panels are shown whatever the
                    // session outcome.
                    lineas.setVisibility(View.VISIBLE);
                    butComprar.setVisibility(View.VISIBLE);
                    layoutTotal.setVisibility(View.VISIBLE);
                    ivaLayout.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }

            }.execute();
        }
    }
    /**
     * Binds a fresh adapter to the cart held by CistellaController and shows its total. It needs
     * getCistella() to be non-null; both callers reach it only after an OK load or when the
     * controller already held a cart. If a reference was marked as last modified, the adapter
     * animates that row and the list scrolls to the position it returns.
     */
    private void loadInfo(){
        adapterCistella = new LineaCistellaAdapter(act, this);
        lineas.setAdapter(adapterCistella);
        // Null and empty both mean there is no row to highlight. OnClickLinea sets this value just
        // before opening a product page, so the cart shown next points back at that line.
        if(CistellaController.getInstance().getLastRefModified() != null && CistellaController.getInstance().getLastRefModified().length() > 0) {
            int pos = adapterCistella.animateRow(CistellaController.getInstance().getLastRefModified());
            lineas.setSelection(pos);
        }
        this.total = CistellaController.getInstance().getCistella().getTotalCistella();
        // Formats with two decimals in the default locale, so 12.5 shows as 12.50€, or as 12,50€
        // in a locale with a comma decimal separator.
        this.txtTotal.setText(String.format("%.2f€", this.total));
    }

    /**
     * Handles the two views registered in onActivityCreated: the purchase button, which only has a
     * listener when a user exists, and the sales conditions link.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cistella_but_comprar:
                // The empty-cart check comes first, so an empty cart gets the "no lines" message
                // rather than the "no price" one. Until a cart has loaded there is no adapter and
                // no line either.
                if (adapterCistella == null || adapterCistella.getCount() == 0) {
                    String title = act.getString(R.string.msg_war);
                    String message = act.getString(R.string.cist_msg_no_lines);
                    String txtButton = act.getString(R.string.msg_ok);
                    DialogsUtils.showDialog(act, title, message, txtButton);
                    return;
                }
                // Exact comparison with 0, so a cart whose stored total is 0.0 is refused with the
                // no-price message even though it has lines. Otherwise LoadCistellaTask runs
                // again, and EnvioFragment opens only on an OK status.
                if (this.usr != null && this.total != 0) {
                    // Passes true like the first load, while the reloads after a line edit pass
                    // false. This one hides the panels itself through onPreExecute.
                    new LoadCistellaTask(act, this.usr.userAccount, this.usr.userNick, true) {
                        @Override
                        protected void onPreExecute() {
                            lineas.setVisibility(View.GONE);
                            butComprar.setVisibility(View.GONE);
                            layoutTotal.setVisibility(View.GONE);
                            ivaLayout.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(String status) {
                            super.onPostExecute(status);
                            if (status.equals("OK")) {
                                // On success the panels stay hidden, since the whole fragment is
                                // replaced.
                                Utils.launchFragment(new EnvioFragment(), CistellaFragment.this.act);
                            } else if (status.equals("NETWORK_ERROR")) {
                                String title = act.getString(R.string.msg_error);
                                String message = act.getString(R.string.err_no_network);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                // Network and timeout errors keep the user on the cart with the
                                // panels restored, so the purchase can be tried again.
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                return;
                            } else if (status.equals("TIMEOUT_ERROR")) {
                                String title = act.getString(R.string.msg_war);
                                String message = act.getString(R.string.msg_timeout);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                return;
                            } else if (!status.equals("OK")) {
                                String title = act.getString(R.string.msg_error);
                                String message = act.getString(R.string.msg_generic);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                ReferenciaController.getInstance().resetSearch();

                                Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                                return;
                            }
                        }
                    }.execute();
                } else {
                    // Reached when the cached total is exactly 0.
                    String title = act.getString(R.string.msg_war);
                    String message = act.getString(R.string.cist_msg_no_price);
                    String txtButton = act.getString(R.string.msg_ok);
                    DialogsUtils.showDialog(act, title, message, txtButton);
                }
                break;
                // Opens the sales conditions page. This path needs no user and no loaded cart.
                case R.id.citella_condiciones_venta:
                    Utils.launchFragment(new CondicionesFragment(), act);
                    break;
        }
    }
    /**
     * Deletes a line by sending it with quantity 0 and an empty comment. It then reloads the whole
     * cart and rebuilds the rows and total from the controller, rather than removing the row
     * locally. If either the update or the reload fails, the panels return with the previous rows
     * and total.
     */
    @Override
    public void OnDeleteLinea(String idLinea) {
        new UpdateLineCistellaTask(act, idLinea, 0, ""){
            @Override
            protected void onPreExecute() {
                lineas.setVisibility(View.GONE);
                butComprar.setVisibility(View.GONE);
                layoutTotal.setVisibility(View.GONE);
                ivaLayout.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Boolean result){
                super.onPostExecute(result);

                // Only a true result leads to the reload; false shows the generic error below and
                // keeps the old rows.
                if(result){
                    // Passes false, unlike the first load. It has no onPreExecute, so the spinner
                    // raised by the update stays up until this task's onPostExecute.
                    new LoadCistellaTask(act, usr.userAccount, usr.userNick, false){
                        @Override
                        protected void onPostExecute(String status){
                            super.onPostExecute(status);
                            if(status.equals("OK")){
                                // refreshInfo makes the adapter bound in loadInfo reread the
                                // controller's cart. The total is then reread as well, so that the
                                // purchase check and the label match the new contents.
                                adapterCistella.refreshInfo();
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                total = CistellaController.getInstance().getCistella().getTotalCistella();
                                txtTotal.setText(String.format("%.2f€", total));
                            }
                            else if(status.equals("NETWORK_ERROR")){
                                String title = act.getString(R.string.msg_error);
                                String message = act.getString(R.string.err_no_network);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                return;
                            }
                            else if(status.equals("TIMEOUT_ERROR")){
                                String title = act.getString(R.string.msg_war);
                                String message = act.getString(R.string.msg_timeout);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                return;
                            }
                            else if(!status.equals("OK")){
                                String title = act.getString(R.string.msg_error);
                                String message = act.getString(R.string.msg_generic);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        }
                    }.execute();
                }
                else{
                    // A false update result leaves the line in place and restores the panels with
                    // the old contents.
                    String title = act.getString(R.string.msg_error);
                    String message = act.getString(R.string.msg_generic);
                    String txtButton = act.getString(R.string.msg_ok);
                    DialogsUtils.showDialog(act, title, message, txtButton);
                    lineas.setVisibility(View.VISIBLE);
                    butComprar.setVisibility(View.VISIBLE);
                    layoutTotal.setVisibility(View.VISIBLE);
                    ivaLayout.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            }

        }.execute();
    }

    /**
     * Opens a dialog to edit the comment of the line found under idRef, prefilled with its current
     * text. Confirming sends the line's quantity unchanged with the trimmed new comment, then
     * reloads the cart as a delete does. Cancel only closes the dialog, and so does OK when no
     * line matches idRef.
     */
    @Override
    public void OnComentarioLinea(final String idRef) {
        LayoutInflater inflater = getLayoutInflater();
        // Built cancelable, so the back key also closes it, but without the keyboard toggle that
        // the buttons perform.
        final Dialog dialog = new AlertDialog.Builder(getContext()).setView(inflater.inflate(R.layout.comentario_dialog, null)).setCancelable(true).create();
        // show() comes before the lookups below because the dialog installs its content view when
        // it is first shown; before that, findViewById would find none of these views.
        dialog.show();

        Button butOk = (Button) dialog.findViewById(R.id.comentario_ok);
        Button butCancel = (Button) dialog.findViewById(R.id.comentario_cancelar);
        final EditText textoComentario = (EditText) dialog.findViewById(R.id.comentario_texto);

        // May be null when the controller has no line under idRef. The field then starts empty and
        // OK sends nothing.
        final LineCistella line = CistellaController.getInstance().getLinea(idRef);

        if (line != null) {
            textoComentario.setText(line.comentario);
        }

        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggling again hides the keyboard that was forced open when the dialog appeared,
                // before the dialog goes away.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                dialog.dismiss();
            }
        });

        butOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                dialog.dismiss();

                if (line != null) {
                    // line.quantity is narrowed with an int cast, so a floating value such as 2.7
                    // would be sent as 2. The comment is trimmed, so "  note " goes as "note" and
                    // a blank field sends an empty comment.
                    new UpdateLineCistellaTask(act, idRef, (int) line.quantity, textoComentario.getText().toString().trim()) {
                        @Override
                        protected void onPreExecute() {
                            lineas.setVisibility(View.GONE);
                            butComprar.setVisibility(View.GONE);
                            layoutTotal.setVisibility(View.GONE);
                            ivaLayout.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);

                            if (result) {
                                // Same reload and refresh as after a delete. The spinner from the
                                // update stays up until this task ends.
                                new LoadCistellaTask(act, usr.userAccount, usr.userNick, false) {
                                    @Override
                                    protected void onPostExecute(String status) {
                                        super.onPostExecute(status);
                                        if (status.equals("OK")) {
                                            adapterCistella.refreshInfo();
                                            lineas.setVisibility(View.VISIBLE);
                                            butComprar.setVisibility(View.VISIBLE);
                                            layoutTotal.setVisibility(View.VISIBLE);
                                            ivaLayout.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                            total = CistellaController.getInstance().getCistella().getTotalCistella();
                                            txtTotal.setText(String.format("%.2f€", total));
                                        } else if (status.equals("NETWORK_ERROR")) {
                                            String title = act.getString(R.string.msg_error);
                                            String message = act.getString(R.string.err_no_network);
                                            String txtButton = act.getString(R.string.msg_ok);
                                            DialogsUtils.showDialog(act, title, message, txtButton);
                                            lineas.setVisibility(View.VISIBLE);
                                            butComprar.setVisibility(View.VISIBLE);
                                            layoutTotal.setVisibility(View.VISIBLE);
                                            ivaLayout.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                            return;
                                        } else if (status.equals("TIMEOUT_ERROR")) {
                                            String title = act.getString(R.string.msg_war);
                                            String message = act.getString(R.string.msg_timeout);
                                            String txtButton = act.getString(R.string.msg_ok);
                                            DialogsUtils.showDialog(act, title, message, txtButton);
                                            lineas.setVisibility(View.VISIBLE);
                                            butComprar.setVisibility(View.VISIBLE);
                                            layoutTotal.setVisibility(View.VISIBLE);
                                            ivaLayout.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                            return;
                                        } else if (!status.equals("OK")) {
                                            String title = act.getString(R.string.msg_error);
                                            String message = act.getString(R.string.msg_generic);
                                            String txtButton = act.getString(R.string.msg_ok);
                                            DialogsUtils.showDialog(act, title, message, txtButton);
                                            lineas.setVisibility(View.VISIBLE);
                                            butComprar.setVisibility(View.VISIBLE);
                                            layoutTotal.setVisibility(View.VISIBLE);
                                            ivaLayout.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                        }
                                    }
                                }.execute();
                            } else {
                                // A false update result leaves the old comment in place and
                                // restores the panels.
                                String title = act.getString(R.string.msg_error);
                                String message = act.getString(R.string.msg_generic);
                                String txtButton = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, message, txtButton);
                                lineas.setVisibility(View.VISIBLE);
                                butComprar.setVisibility(View.VISIBLE);
                                layoutTotal.setVisibility(View.VISIBLE);
                                ivaLayout.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        }

                    }.execute();
                }
            }
        });
        dialog.show();

        // The keyboard is forced up and the text field focused so the comment can be typed at
        // once. The toggles in both button handlers undo this.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        textoComentario.requestFocus();
    }

    /**
     * Opens the product page of a tapped line. It stores the row position in the activity, clears
     * the search state, then loads the reference details with the user's account and language, or
     * with no account and the default language string when no user is held. Only the status "2"
     * with the reference then present in ReferenciaController leads to ReferenciaFragment; every
     * other outcome shows a dialog and goes to InicialFragment.
     */
    @Override
    public void OnClickLinea(final String idRef, int position) {
        mSelectedItemKeeper.setItemSelected(position);

        ReferenciaController.getInstance().resetSearch();

        // Asks the controller again instead of using usr, so the current user decides the account
        // and language, not the one read in onActivityCreated.
        Usuari usuari = UsuariController.getInstance().getUsuari();
        String account = null, language = getString(R.string.idioma);
        if(usuari != null){
            account = usuari.userAccount;
            language = usuari.lang;
        }
        new LoadInfoReferenciaTask(this.act, idRef, account, language){
            @Override
            protected void onPreExecute(){
                lineas.setVisibility(View.GONE);
                butComprar.setVisibility(View.GONE);
                layoutTotal.setVisibility(View.GONE);
                ivaLayout.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String status){
                super.onPostExecute(status);
                switch (status) {
                    case "2":
                        if (ReferenciaController.getInstance().getReferencia(idRef) != null) {
                            // Marks this reference so that, when a cart fragment next binds its
                            // adapter in loadInfo, the row is animated and scrolled into view.
                            CistellaController.getInstance().setLastRefModified(idRef);
                            loading.setVisibility(View.GONE);
                            Utils.launchFragment(ReferenciaFragment.newInstance(idRef), CistellaFragment.this.act);
                        } else{
                            // Status "2" was returned but the controller has no such reference, so
                            // this is handled like the default failure.
                            String title = act.getString(R.string.msg_error);
                            String message = act.getString(R.string.msg_generic);
                            String txtButton = act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(act, title, message, txtButton);
                            ReferenciaController.getInstance().resetSearch();

                            Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                            lineas.setVisibility(View.VISIBLE);
                            butComprar.setVisibility(View.VISIBLE);
                            layoutTotal.setVisibility(View.VISIBLE);
                            ivaLayout.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                        }
                        break;
                    case "NETWORK_ERROR":
                        // title, message and txtButton are declared in this case and only assigned
                        // in the later cases. A switch block is one scope, so declaring them again
                        // there would not compile.
                        String title = act.getString(R.string.msg_war);
                        // Uses msg_internet with a warning title, where the cart loads above use
                        // err_no_network with an error title.
                        String message = act.getString(R.string.msg_internet);
                        String txtButton = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, txtButton);
                        ReferenciaController.getInstance().resetSearch();

                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                        lineas.setVisibility(View.VISIBLE);
                        butComprar.setVisibility(View.VISIBLE);
                        layoutTotal.setVisibility(View.VISIBLE);
                        ivaLayout.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        break;
                    case "TIMEOUT_ERROR":
                        // A timeout ends the same way as a network error, with a different
                        // message; the visit still goes back to the start screen.
                        title = act.getString(R.string.msg_war);
                        message = act.getString(R.string.msg_timeout);
                        txtButton = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, txtButton);
                        ReferenciaController.getInstance().resetSearch();

                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                        lineas.setVisibility(View.VISIBLE);
                        butComprar.setVisibility(View.VISIBLE);
                        layoutTotal.setVisibility(View.VISIBLE);
                        ivaLayout.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        break;
                    default:
                        // Default catches every other status string with the generic error and
                        // also leaves for the start screen.
                        title = act.getString(R.string.msg_error);
                        message = act.getString(R.string.msg_generic);
                        txtButton = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, txtButton);
                        ReferenciaController.getInstance().resetSearch();

                        Utils.launchFragment(new InicialFragment(), CistellaFragment.this.act);
                        lineas.setVisibility(View.VISIBLE);
                        butComprar.setVisibility(View.VISIBLE);
                        layoutTotal.setVisibility(View.VISIBLE);
                        ivaLayout.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        break;
                }

            }

        }.execute();
    }
}
