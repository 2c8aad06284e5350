/*
 * Shows either a login form or, when a user is already logged in, that user's details, with the
 * same button changed to logout. onActivityCreated binds the views, builds a help text styled as a
 * link, and wires the button and the keyboard's Go action to butLoginClick. It then calls
 * setupView, which picks the mode from UsuariController's current user and sets the login flag. In
 * login mode butLoginClick validates the fields and runs MakeLoginTask; on success it stores the
 * credentials, updates the activity, redraws through setupView and starts loading notices and the
 * cart. In logout mode it logs out through the controller and clears the activity's login.
 */
package com.pelneren.remle.views.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneren.remle.R;
import com.pelneren.remle.RemleActivity;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.DirEnv;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.persistence.RealmHelper;
import com.pelneren.remle.tasks.LoadAvisosTask;
import com.pelneren.remle.tasks.LoadCistellaTask;
import com.pelneren.remle.tasks.MakeLoginTask;
import com.pelneren.remle.util.DialogsUtils;

import java.util.ArrayList;

public class LoginFragment extends RemleFragment implements View.OnClickListener{

    public  LoginFragment(){}

    private EditText txtLogin;
    private EditText txtPassword;
    private Button butLogin;
    private ProgressBar loading;
    private LinearLayout loginLayout;
    private LinearLayout infoLayout;
    /**
     * True while the form is shown. setupView sets it to false when a user exists, and
     * butLoginClick branches on it.
     */
    private boolean login = true;
    private TextView nombre;
    private TextView razonSocial;
    private TextView email;
    private TextView telefono;
    private  ArrayList<DirEnv> dirsEnv;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in this fragment's own view: the screen it replaces, reopened from
        // the drawer, may still be attached with the same ids.
        txtLogin = getView().findViewById(R.id.login_user_txt);
        txtPassword = getView().findViewById(R.id.login_pwd_txt);
        butLogin = getView().findViewById(R.id.login_button);
        loading = getView().findViewById(R.id.login_loading);
        loginLayout = getView().findViewById(R.id.login_layout);
        infoLayout = getView().findViewById(R.id.login_info);
        nombre = getView().findViewById(R.id.login_info_nombre);
        razonSocial = getView().findViewById(R.id.login_info_razon_social);
        email = getView().findViewById(R.id.login_info_email);
        telefono = getView().findViewById(R.id.login_info_telefono);
        TextView webView = getView().findViewById(R.id.login_user_web);

        // The substring equal to login_web_url gets a link span and login_web_bold is made bold.
        // Each span covers only the first occurrence and is skipped when the substring is absent.
        // For example, text "Register at web" with url "web" gets a span from 12 to 15.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String text = getString(R.string.login_web);
        String bold = getString(R.string.login_web_bold);
        String url = getString(R.string.login_web_url);
        ssb.append(text);

        if(text.contains(url)) {
            // The span's "#" target is not what opens the page: tapping the TextView goes through
            // onClick, which builds the real URL.
            URLSpan span = new URLSpan("#");
            ssb.setSpan(span, text.indexOf(url), text.indexOf(url) + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(text.contains(bold)){
            StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(boldStyle,text.indexOf(bold), text.indexOf(bold) + bold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        webView.setText(ssb, TextView.BufferType.SPANNABLE);
        webView.setLinkTextColor(ContextCompat.getColor(this.getContext(),R.color.md_light_blue_500));
        webView.setOnClickListener(this);

        butLogin.setOnClickListener(this);

        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Go key on the password keyboard acts like tapping the button, and
                    // returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_GO)
                    {
                        butLoginClick();
                        return true;
                    }
                    return false;
                }
            });

        setupView();
        act.showMenuBack(false);
    }

    private void setupView(){
        // Picks the mode from the controller's current user. It runs at creation and again after a
        // successful login, so each branch sets the visibility of every view it relies on.
        final Usuari user = UsuariController.getInstance().getUsuari();
        if (user != null){
            loginLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            butLogin.setText(act.getString(R.string.login_but_logout));
            txtPassword.setVisibility(View.GONE);
            getView().findViewById(R.id.login_pwd).setVisibility(View.GONE);
            txtLogin.setText(user.name);
            txtLogin.setEnabled(false);
            login = false;



            loginLayout.setVisibility(View.GONE);
            nombre.setText(getString(R.string.login_info_user_name,user.name));

            // A detail that is an empty string hides its view. The phone shows the mobile number
            // first, falls back to the fixed line, and is hidden when both are empty.
            if (!user.razSoc.isEmpty()) {
                razonSocial.setText(user.razSoc);
            }else {
                razonSocial.setVisibility(View.GONE);
            }
            if(!user.mail.isEmpty()) {
                email.setText(user.mail);
            }else {
                email.setVisibility(View.GONE);
            }

            if(!user.telMov.isEmpty()){
                telefono.setText(user.telMov);
            }else if(!user.telFix.isEmpty()){
                telefono.setText(user.telFix);
            }else
                telefono.setVisibility(View.GONE);

        }else {
            // Login mode: only the form is visible and the button gets the green background.
            infoLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            butLogin.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.green_button));
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.login_button:
                butLoginClick();
                break;
            case R.id.login_user_web:
                // Opens the web login page in a browser, with one path segment taken from the
                // idioma_web resource.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/"+act.getString(R.string.idioma_web)+"/login"));
                startActivity(browserIntent);
                break;
        }

    }

    public void butLoginClick(){


        // Hides the soft keyboard from whichever view has focus, so it does not cover the result
        // dialog or the user details.
        View view = act.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The button stays disabled while a login attempt is in progress. Each login outcome, and
        // a failed validation, enables it again.
        butLogin.setEnabled(false);
        if(login) {
            if(checkFields()) {
                // The user name is trimmed, while the password is sent exactly as typed.
                final String user = txtLogin.getText().toString().trim();
                final String pwd = txtPassword.getText().toString();

                new MakeLoginTask(act,user,pwd) {
                    @Override
                    protected void onPreExecute() {
                        loading.setVisibility(View.VISIBLE);
                        loginLayout.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // The form is restored before the result is handled; on success setupView
                        // then hides it again in favour of the user details.
                        loading.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        super.onPostExecute(result);
                        switch (result) {
                            case "OK":

                                //store the user
                                RealmHelper helper = new RealmHelper(getActivity());
                                // The credentials are saved through RealmHelper. The task must
                                // already have put the user into UsuariController, because usuari
                                // is read from it and dereferenced right after.
                                helper.insertUser(user,pwd);

                                final RemleActivity actlogin = (RemleActivity) getActivity();

                                Usuari usuari = UsuariController.getInstance().getUsuari();
                                actlogin.setLogin(usuari);

                                butLogin.setEnabled(true);
                                //inflates login in
                                setupView();

                                //load notices
                                new LoadAvisosTask(act,usuari.userNick){
                                    @Override
                                    protected void onPostExecute(String s) {
                                        super.onPostExecute(s);
                                        actlogin.showMenuMsg(true);
                                        actlogin.activateDialogIntrusivo();

                                    }
                                }.execute();

                                //download the cart
                                new LoadCistellaTask(act,usuari.userAccount,usuari.userNick,true).execute();

                                break;
                            case "NETWORK_ERROR":

                                String title = act.getString(R.string.msg_war);
                                String msg = act.getString(R.string.err_no_network);
                                String btn =  act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, msg, btn);


                                butLogin.setEnabled(true);
                                break;
                            case "TIMEOUT_ERROR":
                                title = act.getString(R.string.msg_war);
                                msg = act.getString(R.string.msg_timeout);
                                btn =  act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, msg, btn);


                                butLogin.setEnabled(true);
                                break;

                            default:
                                // Any result other than OK, a network error or a timeout is
                                // treated as rejected credentials.
                                title = act.getString(R.string.msg_war);
                                msg = act.getString(R.string.login_dialog_msg_error_login);
                                btn =  act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, msg, btn);


                                butLogin.setEnabled(true);
                                break;
                        }
                    }

                }.execute();
            }else {
                butLogin.setEnabled(true);
            }
        }else {

            // Logout: the controller ends the session and the activity's login is set to null.
            RemleActivity activity = (RemleActivity)getActivity();

            //Logout
            UsuariController.getInstance().makeLogout(activity);

            activity.setLogin(null);
            activity.showMenuMsg(true);
        }
    }

    private boolean checkFields(){

        String login = txtLogin.getText().toString();
        String password= txtPassword.getText().toString();
        // Both lengths are checked on the raw text. When either field is empty, a warning dialog
        // is shown and the caller enables the button again.
        if(login.length()>0&& password.length()>0)
            return true;
        else {

            String title = act.getString(R.string.msg_war);
            String msg = act.getString(R.string.login_dialog_msg_empty_fields);
            String btn =  act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(act, title, msg, btn);


            return false;
        }
    }
}
