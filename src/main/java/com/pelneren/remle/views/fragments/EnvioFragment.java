/*
 * Runs the shipping step of a checkout: the user picks a delivery address in a spinner, then a
 * shipping method among radio rows, and fills in email and comments. Addresses come from
 * UsuariController, or are fetched with GetDireccioEnvTask when nothing is cached. Picking an
 * address fetches shipping methods with GetFormaEnvTask for that address's country and postcode
 * and redraws the rows. dirEnvSelected and forEnvSelected are indexes into dirsEnv and formEnv,
 * with -1 meaning nothing is chosen. Next needs both; it saves the choices in CistellaController
 * and runs UpdateEnvCistellaTask, opening ImportsFragment on success. Failed fetches show a dialog
 * and disable Next.
 */
package com.pelneren.remle.views.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.DirEnv;
import com.pelneren.remle.models.FormaEnv;
import com.pelneren.remle.models.Imports;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.tasks.GetDireccioEnvTask;
import com.pelneren.remle.tasks.GetFormaEnvTask;
import com.pelneren.remle.tasks.UpdateEnvCistellaTask;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.adapters.NothingSelectedSpinnerAdapter;

import java.util.ArrayList;

public class EnvioFragment extends RemleFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Button butNext;

    private LinearLayout info;
    private ProgressBar loading;

    /**
     * Shown only while the shipping methods for the chosen address are being fetched.
     */
    private ProgressBar loading_for_env;

    /**
     * Set at the end of onActivityCreated and used by loadFormasEnv to inflate one row per
     * shipping method.
     */
    private LayoutInflater inflater;
    private LinearLayoutCompat env_list_portes;

    /**
     * Radio buttons of the rows currently drawn. Each button sits in its own inflated row rather
     * than in a RadioGroup, so manageRBClic unchecks the others by hand.
     */
    private ArrayList<RadioButton> listRb;



    private Context ctx;
    private LinearLayout ly_cod_postal;
    private LinearLayout ly_name;
    private LinearLayout ly_phone;
    private LinearLayout ly_obs;
    private LinearLayout ly_email;
    private LinearLayout ly_comments;


    private TextView txtNombre;
    private TextView txtTelefono;
    private TextView txtObservaciones;
    private TextView txtCodPostal;
    private TextView txtEnv;


    private EditText txtMail;
    private EditText txtComents;
    private Spinner spDireccion;

    private ArrayList<DirEnv> dirsEnv;
    /**
     * Index into dirsEnv, taken from the spinner position minus the placeholder row.
     */
    private int dirEnvSelected = -1;
    private ArrayList<FormaEnv> formEnv;
    /**
     * Index into formEnv, taken from the tag of the clicked radio button.
     */
    private int forEnvSelected = -1;

    private Imports imp;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.envio_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ly_cod_postal = (LinearLayout) act.findViewById(R.id.ly_cod_postal);
        ly_name = (LinearLayout) act.findViewById(R.id.ly_name);
        ly_phone = (LinearLayout) act.findViewById(R.id.ly_phone);
        ly_obs = (LinearLayout) act.findViewById(R.id.ly_obs);
        ly_email = (LinearLayout) act.findViewById(R.id.ly_email);
        ly_comments = (LinearLayout) act.findViewById(R.id.ly_comments);
        env_list_portes = (LinearLayoutCompat)act.findViewById(R.id.env_list_portes);

        txtNombre = (TextView) act.findViewById(R.id.env_nombre);
        txtNombre.setTextColor(Color.GRAY);
        txtTelefono = (TextView) act.findViewById(R.id.env_telefono);
        txtTelefono.setTextColor(Color.GRAY);
        txtObservaciones = (TextView) act.findViewById(R.id.env_observaciones);
        txtObservaciones.setTextColor(Color.GRAY);
        txtCodPostal = (TextView) act.findViewById(R.id.env_cod_postal);
        txtCodPostal.setTextColor(Color.GRAY);
        txtEnv = (TextView)act.findViewById(R.id.txtEnv);
        txtMail = (EditText) act.findViewById(R.id.env_mail);
        txtComents = (EditText) act.findViewById(R.id.env_coments);

        spDireccion = (Spinner)act.findViewById(R.id.env_direccion);

        butNext = (Button)act.findViewById(R.id.env_next);

        loading_for_env = (ProgressBar)act.findViewById(R.id.env_forma_loading);

        loading = (ProgressBar)act.findViewById(R.id.env_loading);
        info = (LinearLayout) act.findViewById(R.id.env_info);

        act.findViewById(R.id.env_direccion_add).setOnClickListener(this);
        butNext.setOnClickListener(this);

        spDireccion.setOnItemSelectedListener(this);
        fillSpinnerDirection();
        // formEnv has not yet been set by this fragment, so this call draws nothing; rows are
        // drawn once an address is chosen, after inflater and ctx have been set below.
        loadFormasEnv();
        hideShowLblTxt();

        inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
        ctx = act;
    }

    /**
     * Keeps the address details, the shipping rows and txtEnv invisible while txtNombre holds no
     * name, which is the case before any address is picked. INVISIBLE keeps their space in the
     * layout. onItemSelected calls this again after filling in the fields.
     */
    void hideShowLblTxt(){

        if(txtNombre.getText() == ""){
            ly_cod_postal.setVisibility(View.INVISIBLE);
            ly_name.setVisibility(View.INVISIBLE);
            ly_phone.setVisibility(View.INVISIBLE);
            ly_obs.setVisibility(View.INVISIBLE);
            ly_email.setVisibility(View.INVISIBLE);
            ly_comments.setVisibility(View.INVISIBLE);
            env_list_portes.setVisibility(View.INVISIBLE);
            txtEnv.setVisibility(View.INVISIBLE);
        } else {
            ly_cod_postal.setVisibility(View.VISIBLE);
            ly_name.setVisibility(View.VISIBLE);
            ly_phone.setVisibility(View.VISIBLE);
            ly_obs.setVisibility(View.VISIBLE);
            ly_email.setVisibility(View.VISIBLE);
            ly_comments.setVisibility(View.VISIBLE);
            env_list_portes.setVisibility(View.VISIBLE);
            txtEnv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the addresses cached in UsuariController when present. Otherwise it fetches them,
     * hiding the form and Next behind the loading bar. Every result branch shows the form again at
     * the end, and any non-OK result leaves Next disabled, because no address can be picked.
     */
    void fillSpinnerDirection() {
        dirsEnv = UsuariController.getInstance().getDirsEnv();

        if(dirsEnv == null) {

            GetDireccioEnvTask dirEnv = new GetDireccioEnvTask(act) {
                @Override
                protected void onPreExecute() {

                    info.setVisibility(View.GONE);
                    butNext.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String result) {

                    super.onPostExecute(result);

                    switch(result) {
                        case "OK":
                            // The task stores the list in the controller, so it is read back from
                            // there before the spinner is filled.
                            dirsEnv = UsuariController.getInstance().getDirsEnv();
                            loadDireccionsEnv();
                            break;
                        case "NETWORK_ERROR": {

                            String title = EnvioFragment.this.act.getString(R.string.msg_war);
                            String msg = EnvioFragment.this.act.getString(R.string.err_no_network);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);

                            butNext.setEnabled(false);
                            break;
                        }
                        case "TIMEOUT_ERROR": {

                            String title = EnvioFragment.this.act.getString(R.string.msg_war);
                            String msg = EnvioFragment.this.act.getString(R.string.msg_timeout);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);

                            butNext.setEnabled(false);
                            break;
                        }
                        default:
                            butNext.setEnabled(false);

                            String title = EnvioFragment.this.act.getString(R.string.msg_error);
                            String msg = EnvioFragment.this.act.getString(R.string.msg_generic);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);
                            break;
                    }

                    info.setVisibility(View.VISIBLE);
                    butNext.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            };

            dirEnv.execute();

        } else {
            loadDireccionsEnv();
        }
    }

    /**
     * Builds one two-line label per address as name, newline, addrEnv. For example, name "Casa"
     * with addrEnv "C/ Mayor 1" becomes "Casa\nC/ Mayor 1". The labels are wrapped in
     * NothingSelectedSpinnerAdapter, whose extra first row is the placeholder that onItemSelected
     * skips. It then pre-fills email and comments.
     */
    private void loadDireccionsEnv() {

        final String[] items = new String[dirsEnv.size()];

        int i = 0;
        for (DirEnv item : dirsEnv) {
            String addr = item.name + "\n" + item.addrEnv;
            items[i++] = addr;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.act, R.layout.spinner_selection, items) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // A recycled row already has the item layout, so it is inflated only when none is
                // given.
                if (convertView==null) {
                    LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.direccion_envio_item, null);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.direccion_envio);
                tv.setText(items[position]);

                // An address with code below 900 is drawn bold and any other normal; for example,
                // code 12 is bold and 950 is normal. Both branches set the typeface because a
                // recycled row keeps whatever style it had before.
                if (dirsEnv.get(position).code < 900)
                    tv.setTypeface(null, Typeface.BOLD);
                else
                    tv.setTypeface(null, Typeface.NORMAL);

                return convertView;
            }
        };

        spDireccion.setAdapter(new NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_select_one, act, R.string.env_direccion_no_select));
        spDireccion.setOnItemSelectedListener(this);

        // An email saved by an earlier Next takes precedence; when it is null or empty, the
        // account's mail is used, and nothing is filled if there is no user.
        String mail = CistellaController.getInstance().getEmailSelected();

        if(mail == null || mail.length() == 0) {
            Usuari user = UsuariController.getInstance().getUsuari();

            if(user != null)
                txtMail.setText(user.mail);

        } else
            txtMail.setText(mail);

        String coments = CistellaController.getInstance().getComentsSelected();

        // Comments are restored only when a previous Next stored them.
        if(coments != null)
            txtComents.setText(coments);
    }

    /**
     * Reuses cached shipping methods when CistellaController has them, otherwise fetches them for
     * the chosen address. onItemSelected passes null to setForsEnv just before calling this, so
     * that methods are looked up for the newly chosen address.
     */
    void fillSpinnerEnvio() {
        formEnv = CistellaController.getInstance().getForsEnv();

        if(formEnv == null) {

            // dirEnvSelected was set by onItemSelected just before this call, so it is a valid
            // index here.
            DirEnv de = dirsEnv.get(dirEnvSelected);

            if(de == null)
                return;

            GetFormaEnvTask formEnvTask = new GetFormaEnvTask(act, de.country, de.postCode) {
                @Override
                protected void onPreExecute() {
                    loading_for_env.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String result) {

                    super.onPostExecute(result);

                    if(result.equals("OK")) {

                        formEnv = CistellaController.getInstance().getForsEnv();

                        loadFormasEnv();
                        // Next comes back after an earlier address's fetch failed.
                        butNext.setEnabled(true);


                    } else {

                        // Any failure clears the method choice and disables Next, so the order
                        // cannot go on with a method from an earlier address.
                        forEnvSelected = -1;
                        butNext.setEnabled(false);

                        // Matched by prefix. Loading an empty list removes the previous address's
                        // rows, so they are not left on screen next to the error dialog.
                        if(result.startsWith(Constants.ERROR_WS_NO_DATA)) {
                            formEnv = new ArrayList<>();
                            EnvioFragment.this.loadFormasEnv();

                            String title = EnvioFragment.this.act.getString(R.string.msg_error);
                            String msg = EnvioFragment.this.act.getString(R.string.msg_generic);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);

                        } else if(result.equals("NETWORK_ERROR")) {
                            String title = EnvioFragment.this.act.getString(R.string.msg_war);
                            String msg = EnvioFragment.this.act.getString(R.string.err_no_network);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);

                        } else if(result.equals("TIMEOUT_ERROR")) {
                            String title = EnvioFragment.this.act.getString(R.string.msg_war);
                            String msg = EnvioFragment.this.act.getString(R.string.msg_timeout);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);

                        } else {

                            String title = EnvioFragment.this.act.getString(R.string.msg_error);
                            String msg = EnvioFragment.this.act.getString(R.string.msg_generic);
                            String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                            DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);

                        }

                    }

                    // Runs after every result, so the loading bar never stays visible.
                    loading_for_env.setVisibility(View.GONE);
                }
            };

            formEnvTask.execute();

        } else {
            loadFormasEnv();
        }
    }

    /**
     * Rebuilds the shipping rows from formEnv. Old rows and their buttons are removed first, so
     * after an address change only the new methods can be clicked. Each method with a non-null
     * price gets a freshly inflated row holding its title, its price and four labels.
     */
    private void loadFormasEnv() {

        if(formEnv != null) {

            env_list_portes.removeAllViews();

            if(listRb == null)
                listRb = new ArrayList<>();

            listRb.clear();

            int i = 0;
            for(FormaEnv form: formEnv) {

                // Methods without portes get no row and do not advance i, so i counts only the
                // rows shown.
                if(form.portes != null) {
                    LinearLayoutCompat llPort = (LinearLayoutCompat)inflater.inflate(R.layout.item_portes, null, false);

                    TextView portTitle = (TextView) llPort.findViewById(R.id.env_portes_title);
                    TextView portCarac0 = (TextView) llPort.findViewById(R.id.env_portes_0);
                    TextView portCarac1 = (TextView) llPort.findViewById(R.id.env_portes_1);
                    TextView portCarac2 = (TextView) llPort.findViewById(R.id.env_portes_2);
                    TextView portCarac3 = (TextView) llPort.findViewById(R.id.env_portes_3);

                    portTitle.setMaxLines(2);
                    portTitle.setPadding(0, 0, 0, 10);
                    portTitle.setText(form.ettl + " - " + form.portes);
                    // A price of exactly "0,00 €" gets a highlighted title background.
                    if(form.portes.equals("0,00 €")) {
                        portTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_remle));
                    }

                    RadioButton rb = (RadioButton) llPort.findViewById(R.id.env_rb);
                    rb.setOnClickListener(rb_listener);
                    // The tag is the method's index in formEnv. manageRBClic compares against it and
                    // stores it in forEnvSelected, which Next reads back from formEnv.
                    rb.setTag(formEnv.indexOf(form));
                    // Because i equals the list size here, this is the same as appending.
                    listRb.add(i++, rb);

                    portCarac0.setText(form.lbl0);
                    // Red is only ever set and never reset. That works because every row is newly
                    // inflated, so unflagged labels keep the color from the layout.
                    if(form.lbl0red)
                        portCarac0.setTextColor(ctx.getResources().getColor(R.color.red_remle));

                    portCarac1.setText(form.lbl1);
                    if(form.lbl1red)
                        portCarac1.setTextColor(ctx.getResources().getColor(R.color.red_remle));

                    portCarac2.setText(form.lbl2);
                    if(form.lbl2red)
                        portCarac2.setTextColor(ctx.getResources().getColor(R.color.red_remle));

                    portCarac3.setText(form.lbl3);
                    if(form.lbl3red)
                        portCarac3.setTextColor(ctx.getResources().getColor(R.color.red_remle));

                    env_list_portes.addView(llPort);
                }
            }
        }
    }

    /**
     * Shared by all radio buttons; the tag set in loadFormasEnv tells them apart.
     */
    View.OnClickListener rb_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            manageRBClic((int)v.getTag());
        }
    };

    /**
     * Checks the button whose tag matches and unchecks the rest. For example, with rows tagged 0
     * and 2 (method 1 had no price), clicking tag 2 sets forEnvSelected to 2, so Next sends
     * formEnv.get(2).id.
     */
    private void manageRBClic(int position) {

        for(RadioButton rb:listRb) {

            if(position == (int)rb.getTag()) {
                rb.setChecked(true);
                forEnvSelected = position;
            } else {
                rb.setChecked(false);
            }
        }
    }

    public void onClick(View view) {

        switch(view.getId()) {

            // Opens the screen for adding a new delivery address.
            case R.id.env_direccion_add:

                Utils.launchFragment(new AddDirectionFragment(), this.act);
                break;

            case R.id.env_next: {

                // Both an address and a method must be chosen; otherwise an empty-selection dialog
                // is shown and nothing is sent.
                if(dirEnvSelected > -1 && forEnvSelected > -1) {

                    // The method id, address code, email and comments are all stored in
                    // CistellaController before the update task starts. The stored email and
                    // comments are what loadDireccionsEnv restores when this screen is rebuilt.
                    CistellaController.getInstance().setForEnvSelected(formEnv.get(forEnvSelected).id);
                    CistellaController.getInstance().setDirEnvSelected(dirsEnv.get(dirEnvSelected).code);

                    CistellaController.getInstance().setEmailSelected(txtMail.getText().toString());
                    CistellaController.getInstance().setComentsSelected(txtComents.getText().toString());

                    UpdateEnvCistellaTask updEnv = new UpdateEnvCistellaTask(act) {
                        @Override
                        protected void onPreExecute() {
                            // The form and Next are hidden while the update runs and shown again
                            // whatever the result.
                            info.setVisibility(View.GONE);
                            butNext.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            super.onPostExecute(result);

                            info.setVisibility(View.VISIBLE);
                            butNext.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);

                            // On true the flow moves on to ImportsFragment; on false a warning
                            // dialog is shown and the user stays on this step.
                            if(result) {

                                Utils.launchFragment(new ImportsFragment(), EnvioFragment.this.act);

                            } else {

                                String title = EnvioFragment.this.act.getString(R.string.msg_war);
                                String msg = EnvioFragment.this.act.getString(R.string.msg_error);
                                String msgBut = EnvioFragment.this.act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(EnvioFragment.this.act, title, msg, msgBut);
                            }
                        }
                    };

                    updEnv.execute();

                } else {
                    String title = this.act.getString(R.string.msg_error);
                    String msg = this.act.getString(R.string.msg_error_env_empty);
                    String msgBut = this.act.getString(R.string.msg_ok);
                    DialogsUtils.showDialog(this.act, title, msg, msgBut);

                }

                break;
            }
        }

    }

    /**
     * Turns the spinner position into a dirsEnv index. For example, position 3 becomes index 2,
     * while the placeholder at 0 becomes -1 and returns early, keeping any earlier choice. A new
     * address fills in its details, clears the method choice (the old index belongs to the
     * previous list) and loads that address's methods.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // position 0 is the "nothing selected" placeholder
        position--;

        if(position < 0)
            return;

        switch(parent.getId()) {

            case R.id.env_direccion:

                dirEnvSelected = position;

                DirEnv de = dirsEnv.get(dirEnvSelected);

                txtNombre.setText(de.name);
                txtTelefono.setText(de.phone);
                txtCodPostal.setText(de.postCode);
                txtObservaciones.setText(de.observations);

                CistellaController.getInstance().setForsEnv(null);
                forEnvSelected = -1;
                fillSpinnerEnvio();

                hideShowLblTxt();

                break;

            default:
                break;
        }
    }

    /**
     * Left empty, so the last chosen address and method stay in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
