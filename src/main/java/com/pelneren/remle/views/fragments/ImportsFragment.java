/*
 * Shows the amounts of the current cistella, checks the user's choices and runs the payment flow.
 * onActivityCreated binds the views and registers this fragment as their click listener, then
 * loadInfo runs GetImportsTask; on an "OK" result it re-reads the Imports from CistellaController
 * into imp, and fillInfo formats them. A pay click needs the conditions box checked, then passes
 * through CheckSession and then either opens TPVFragment or closes the order with
 * CloseCistellaTask. A closed order shows showOrderClosed and then the thank-you dialog, which
 * after three seconds resets the cistella and returns to InicialFragment. Every async step toggles
 * the same four views (loading, info, butCond, butPagar), hiding the pay button while work runs.
 */
package com.pelneren.remle.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneren.remle.R;
import com.pelneren.remle.RemleActivity;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Imports;
import com.pelneren.remle.tasks.CheckSession;
import com.pelneren.remle.tasks.CloseCistellaTask;
import com.pelneren.remle.tasks.GetImportsTask;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the imports fragment of the cistella.
 * It is responsible to displays the amounts, the data and the pay buttons.
 */
public class ImportsFragment extends RemleFragment implements View.OnClickListener {

    private TextView txtServir;
    private TextView txtRecargo;
    private TextView txtGastosEnv;
    private LinearLayout layoutGastosEnvio;
    private LinearLayout layoutImporRecargo;
    private TextView txtGastosEnvTxt;
    private TextView txtIva;
    private TextView txtTotal;
    private Button butPagar;
    private LinearLayout info;
    private ProgressBar loading;
    private CheckBox chkCond;
    private CheckBox chkTPV;
    /**
     * A plain View is enough here, since only its click listener and visibility are used.
     */
    private View butCond;
    /**
     * Amounts of the cistella. loadInfo sets it from CistellaController before the task runs and
     * again on an "OK" result, and fillInfo reads it.
     */
    private Imports imp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.imports_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // act.findViewById searches the whole activity window, so each lookup returns the first
        // view with that id there. The fragment's layout already exists at this point, because
        // onCreateView runs before onActivityCreated.
        loading = (ProgressBar) act.findViewById(R.id.import_loading);
        info = (LinearLayout) act.findViewById(R.id.import_info);
        txtServir = (TextView) act.findViewById(R.id.import_servir);
        txtRecargo = (TextView) act.findViewById(R.id.import_recargo);
        txtGastosEnv = (TextView) act.findViewById(R.id.import_gastos_env);
        layoutGastosEnvio = (LinearLayout) act.findViewById(R.id.import_gastos_env_layout);
        layoutImporRecargo = (LinearLayout) act.findViewById(R.id.import_recargo_layout);
        txtGastosEnvTxt = (TextView) act.findViewById(R.id.import_gastos_env_text);
        txtIva = (TextView) act.findViewById(R.id.import_iva);
        txtTotal = (TextView) act.findViewById(R.id.import_total);
        chkTPV = (CheckBox) act.findViewById(R.id.impo_check_tpv);
        chkCond = (CheckBox) act.findViewById(R.id.impo_check_cond);
        butPagar = (Button) act.findViewById(R.id.import_pay);
        butCond = act.findViewById(R.id.import_condiciones);

        // One listener serves all four views, and onClick tells them apart by view id.
        butPagar.setOnClickListener(this);
        butCond.setOnClickListener(this);
        chkTPV.setOnClickListener(this);
        chkCond.setOnClickListener(this);

        // Must come after the lookups above, because the task callbacks change the visibility of
        // these views.
        loadInfo();
    }

    private void fillInfo() {

        // "%.2f" uses the default locale, so 12.5 prints as "12.50 €", or "12,50 €" in a locale
        // with a decimal comma.
        txtServir.setText(String.format("%.2f \u20ac", imp.totalReserv));
        txtRecargo.setText(String.format("%.2f \u20ac", imp.recEquiv));

        // The row is hidden only when the value is exactly zero, and nothing in this class shows
        // it again.
        if (imp.recEquiv == 0) {
            layoutImporRecargo.setVisibility(View.GONE);
        }

        txtGastosEnv.setText(String.format("%.2f \u20ac", imp.shipPrice));

        txtIva.setText(String.format("%.2f \u20ac", imp.iva));
        txtTotal.setText(String.format("%.2f \u20ac", imp.totalPayment));

        // Free shipping is highlighted, not hidden: the row turns blue and its two texts turn
        // white.
        if (imp.shipPrice == 0.0) {
            layoutGastosEnvio.setBackgroundResource(R.color.blue_remle);
            txtGastosEnvTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_remle));
            txtGastosEnv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_remle));
        }


        //IF exists free transportExpense, it create dialog to inform it to the user
        if (imp.transGratis > 0.0) {
            // The dialog is created from the builder first, so that the inflated view can be set
            // on the dialog itself.
            AlertDialog dialog;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.msg_ok, (xdialog, which) -> xdialog.dismiss())
                    .setTitle(R.string.app_name);

            dialog = dialogBuilder.create();
            // Inflated with a null parent, because the dialog supplies the container for the view.
            View view = getActivity().getLayoutInflater().inflate(R.layout.transporte_gratis_dialog, null);

            ((TextView) view.findViewById(R.id.dialog_trans_gratis_text)).setText(getActivity().getString(R.string.imp_trans_gratis) + " " + String.format("%.2f \u20ac", imp.transGratis));
            dialog.setView(view);

            dialog.setCancelable(true);
            dialog.show();
        }
    }

    void loadInfo() {
        // Takes the imports already held by the controller, so imp has a value before the task
        // finishes.
        imp = CistellaController.getInstance().getImportsCistella();

        // The cistella's typeShip is passed to the task that fetches the amounts.
        new GetImportsTask(act, CistellaController.getInstance().getCistella().typeShip) {

            @Override
            protected void onPreExecute() {

                // Hides the amounts and the pay button while the fetch runs; the conditions button
                // stays reachable.
                loading.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
                butCond.setVisibility(View.VISIBLE);
                butPagar.setVisibility(View.INVISIBLE);

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                String title;
                String message;
                String button;

                // The task reports its outcome as a string. Any value other than the three named
                // cases gets the generic error dialog.
                switch (result) {

                    case "OK":
                        // Re-reads the imports so that fillInfo shows the values the controller
                        // holds after the task.
                        imp = CistellaController.getInstance().getImportsCistella();
                        fillInfo();
                        break;

                    case "NETWORK_ERROR":
                        title = act.getString(R.string.msg_war);
                        message = act.getString(R.string.err_no_network);
                        button = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, button);
                        break;

                    case "TIMEOUT_ERROR":
                        title = act.getString(R.string.msg_war);
                        message = act.getString(R.string.msg_timeout);
                        button = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, button);
                        break;

                    default:
                        title = act.getString(R.string.msg_error);
                        message = act.getString(R.string.msg_generic);
                        button = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, message, button);
                        break;
                }

                // Runs for every result; the pay button comes back only with the amounts shown.
                loading.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
                butCond.setVisibility(View.VISIBLE);
                butPagar.setVisibility(result.equals("OK") ? View.VISIBLE : View.INVISIBLE);

                //With pay type "C" the TPV checkbox is checked and can not be changed
                if (UsuariController.getInstance().getUsuari().payType.equals("C")) {
                    // Both branches make the box visible. For a pay type other than "C", its
                    // checked and enabled state is left as the user set it.
                    chkTPV.setVisibility(View.VISIBLE);
                    chkTPV.setChecked(true);
                    chkTPV.setEnabled(false);
                } else {
                    chkTPV.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * It listen the click events of the views of the fragment
     *
     * @param v the view which receive the clic
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.import_pay) {
            // Payment starts only once the sale conditions are accepted; otherwise an error dialog
            // is shown and nothing else changes.
            if (chkCond.isChecked()) {

                // Checks that the session is still open before any payment step runs.
                new CheckSession(act) {

                    @Override
                    protected void onPreExecute() {
                        loading.setVisibility(View.VISIBLE);
                        info.setVisibility(View.INVISIBLE);
                        butCond.setVisibility(View.VISIBLE);
                        butPagar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        String title;
                        String message;
                        String button;

                        if (Constants.SESSION_OPEN == result) {

                            // Card payment is used when the user's pay type is "C" or the TPV box
                            // is checked, and TPVFragment takes over. Otherwise the order is
                            // closed right here by CloseCistellaTask.
                            if (UsuariController.getInstance().getUsuari().payType.equals("C") || chkTPV.isChecked()) {
                                Utils.launchFragment(new TPVFragment(), act);

                            } else {
                                new CloseCistellaTask(act) {

                                    @Override
                                    protected void onPreExecute() {

                                        loading.setVisibility(View.VISIBLE);
                                        info.setVisibility(View.INVISIBLE);
                                        butCond.setVisibility(View.VISIBLE);
                                        butPagar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean success) {
                                        super.onPostExecute(success);
                                        // On success the loading state is kept, because the
                                        // dialogs that follow end by leaving this screen.
                                        if (success) {
                                            showOrderClosed(act);

                                        } else {
                                            // On failure the amounts and the pay button come back,
                                            // so the user can try again.
                                            showPayError(act);
                                            loading.setVisibility(View.GONE);
                                            info.setVisibility(View.VISIBLE);
                                            butCond.setVisibility(View.VISIBLE);
                                            butPagar.setVisibility(View.VISIBLE);
                                        }

                                    }
                                }.execute();
                            }
                        } else if (result == Constants.SESSION_CLOSED) {
                            // An expired session logs the user out and returns to the initial
                            // screen instead of paying.
                            title = act.getString(R.string.msg_war);
                            message = act.getString(R.string.cist_msg_session_no_ok);
                            button = act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(act, title, message, button);

                            //Close the session and launch the Initial Fragment.
                            UsuariController.getInstance().makeLogout(act);
                            act.setLogin(null);
                            Utils.launchFragment(new InicialFragment(), act);

                        } else {
                            // Any result other than open or closed is reported as a network
                            // problem, and the screen is restored for another try.
                            title = act.getString(R.string.msg_war);
                            message = act.getString(R.string.err_no_network);
                            button = act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(act, title, message, button);


                            // INVISIBLE keeps the progress bar's space in the layout, unlike the
                            // GONE used after loading.
                            loading.setVisibility(View.INVISIBLE);
                            info.setVisibility(View.VISIBLE);
                            butCond.setVisibility(View.VISIBLE);
                            butPagar.setVisibility(View.VISIBLE);
                        }
                    }

                }.execute();
            } else {
                showNoCondChecked();

            }

        } else if (v.getId() == R.id.impo_check_cond) {
            // A click on the conditions box also opens the conditions page; the CheckBox toggles
            // its own checked state as usual.
            Utils.launchFragment(new CondicionesFragment(), act);

        } else if (v.getId() == R.id.import_condiciones) {
            Utils.launchFragment(new CondicionesFragment(), act);
        }
    }

    /**
     * The order-closed message, also shown by TPVFragment once the card is paid. Not cancelable,
     * so OK is the only way out and the thank-you dialog always follows.
     */
    static void showOrderClosed(RemleActivity act) {
        // Static and given the activity, so TPVFragment can call it without an ImportsFragment
        // instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(act.getString(R.string.msg_tpv_ok));
        builder.setTitle(act.getString(R.string.msg_war));
        builder.setIcon(R.drawable.ic_success);
        builder.setCancelable(false);
        builder.setPositiveButton(act.getString(R.string.msg_ok),
                (dialog, id) -> {
                    // The thank-you dialog opens only after OK, so it follows the order-closed
                    // message.
                    dialog.cancel();
                    showDialogAgradecimiento(act);
                });
        builder.create().show();
    }

    /**
     * The order-not-closed message, also shown by TPVFragment when the card is not paid.
     */
    static void showPayError(RemleActivity act) {
        // OK only closes the dialog. The caller decides whether the pay screen is restored.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(act.getString(R.string.msg_tpv_error));
        builder.setTitle(act.getString(R.string.msg_war));
        builder.setIcon(R.drawable.ic_error);
        builder.setCancelable(false);
        builder.setPositiveButton(act.getString(R.string.msg_ok), (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Shows a non-cancelable thank-you view that closes itself after a delay, then resets the
     * cistella and launches InicialFragment.
     */
    private static void showDialogAgradecimiento(RemleActivity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        View mView = act.getLayoutInflater().inflate(R.layout.mensaje_agradeciemiento, null);
        builder.setView(mView);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.show();

        //Define time to cancel dialog in 3 seconds.
        final Timer timer = new Timer();
        // The delay is 3 * 1000 = 3000 milliseconds.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The timer callback runs on the Timer's own thread, not the UI thread. Its one
                // task done, the timer ends its thread.
                timer.cancel();
                dialog.dismiss();
                // The controller's cistella is reset before InicialFragment is launched.
                CistellaController.getInstance().resetCistella();
                Utils.launchFragment(new InicialFragment(), act);
            }

        }, 3 * 1000);
    }

    /**
     * Displays a dialog alerting the user that he should accept the conditions of sale policy
     */
    private void showNoCondChecked() {
        // The fragment's getString needs the fragment to be attached, which holds while its views
        // are receiving clicks.
        String title = getString(R.string.msg_error);
        String message = getString(R.string.imp_accept_cond_venta_msg);
        String button = getString(R.string.msg_ok);
        DialogsUtils.showDialog(act, title, message, button);
    }
}
