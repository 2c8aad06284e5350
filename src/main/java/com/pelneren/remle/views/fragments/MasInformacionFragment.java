/*
 * Shows the detail panel for one product reference whose code arrives in the fragment arguments.
 * onCreate looks the reference up in the ReferenciaController cache and goes back to the start
 * screen if it is missing. onActivityCreated binds the controls and runs GetRefInfoTask. When that
 * task reports "OK", initializeInfo fills the notes, client code, technical description,
 * substitutes, measurement rows and compatibility table. Tapping a substitute row loads that
 * reference with LoadInfoReferenciaTask and opens ReferenciaFragment for it. Around each task, the
 * loading spinner and the info layout are shown and hidden opposite each other.
 */
package com.pelneren.remle.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelneren.remle.PDFRembleActivity;
import com.pelneren.remle.R;
import com.pelneren.remle.RemleActivity;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Adaptabilitat;
import com.pelneren.remle.models.MidesReferencia;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.models.Substitutiva;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.tasks.GetRefInfoTask;
import com.pelneren.remle.tasks.LoadInfoReferenciaTask;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class MasInformacionFragment extends RemleFragment implements View.OnClickListener{

    /**
     * Obtained from the activity in onActivityCreated and used for every substitute, measurement
     * and compatibility row, each inflated with no parent and attached afterwards with addView.
     */
    private LayoutInflater inflater;

    private TextView txtAdicional;
    private LinearLayout layoutSustitutivas;
    private TextView refText, refTextCli;

    private LinearLayout notasClienteLayout;
    private TextView notasCliente;

    private TableLayout mides;
    private TextView adaptabilitatTitle;
    private TableLayout adaptabilidad;
    private View adaptabilidadSeparator;

    private ProgressBar loading;
    private LinearLayout info;

    /**
     * The reference on display: set in onCreate from the controller cache, then replaced in
     * initializeInfo by a fresh lookup with the same code.
     */
    private Referencia ref;

    /**
     * Stores the code under the "referencia" key, which onCreate reads back.
     */
    public static MasInformacionFragment newInstance(String refCode) {
        MasInformacionFragment f = new MasInformacionFragment();
        Bundle args = new Bundle();
        args.putString("referencia", refCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the controls inside it are bound later, in onActivityCreated.
        return inflater.inflate(R.layout.mas_informacion_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //GET ARGUMENTOS
        String refCode = getArguments().getString("referencia");
        // A missing argument leaves ref null and takes the same error path as a cache miss.
        if(refCode != null){
            ref = ReferenciaController.getInstance().getReferencia(refCode);
        }

        // errorExit falls back to getActivity() when act is not yet set, and does nothing if
        // neither gives an activity.
        if(ref == null){
            errorExit(R.string.msg_generic);
        }

    }

    /**
     * Shows an error dialog with the given message, clears the search state in
     * ReferenciaController and replaces this screen with InicialFragment.
     */
    private void errorExit(int msgId){
        if(act == null){
            act = (RemleActivity) getActivity();
        }
        if(act != null) {
            String title = act.getString(R.string.msg_error);
            String msg = act.getString(msgId);
            String button1 = act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(act, title, msg, button1);
            ReferenciaController.getInstance().resetSearch();
            Utils.launchFragment(new InicialFragment(), act);
        }
    }

    /**
     * Same dialog as errorExit, but it keeps this screen and the search state; used when a
     * substitute turns out to be discontinued.
     */
    private void error(int msgId){
        if(act == null){
            act = (RemleActivity) getActivity();
        }
        if(act != null) {
            String title = act.getString(R.string.msg_error);
            String msg = act.getString(msgId);
            String button1 = act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(act, title, msg, button1);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        act.showMenuMsg(false);

        //ASSIGNAR CONTROLS
        txtAdicional = (TextView) act.findViewById(R.id.mi_info_adicional);
        // Controls are found through the activity, not through this fragment's root view, so
        // findViewById returns the first view with each id anywhere in the activity's current
        // hierarchy.
        layoutSustitutivas = (LinearLayout)act.findViewById(R.id.mi_ref_subs);

        refText = (TextView)act.findViewById(R.id.mi_info_id_ref);
        refTextCli = (TextView)act.findViewById(R.id.mi_info_id_ref_cliente);

        notasClienteLayout = (LinearLayout)act.findViewById(R.id.mi_notas_cliente_layout);
        notasCliente = (TextView)act.findViewById(R.id.mi_notas_cliente);

        mides = (TableLayout)act.findViewById(R.id.mi_mides);
        adaptabilitatTitle = (TextView)act.findViewById(R.id.mi_adaptabilitat_title);
        adaptabilidad = (TableLayout)act.findViewById(R.id.mi_adaptabilitat);
        adaptabilidadSeparator = (View)act.findViewById(R.id.mi_adaptabilitat_sep);

        loading = (ProgressBar) act.findViewById(R.id.mi_loading);
        info = (LinearLayout) act.findViewById(R.id.mi_layout_info);

        //sin referencia, errorExit ya ha vuelto a la pantalla inicial
        if(ref == null){
            return;
        }

        /**GetRefInfoTask*/
        new GetRefInfoTask(act, UsuariController.getInstance().getUsuari(),ref.refCode) {

            // INVISIBLE hides the info layout but keeps its size, so the spinner appears without
            // the screen collapsing.
            @Override
            protected void onPreExecute() {
                info.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only "OK" fills the views. "NETWORK_ERROR" and "TIMEOUT_ERROR" show warnings,
                // and any other result shows a generic error; in those cases the panel is still
                // revealed, with no data filled in.
                switch (result) {
                    case "OK":
                        initializeInfo();
                        break;
                    case "NETWORK_ERROR":
                    {
                        String title = MasInformacionFragment.this.act.getString(R.string.msg_war);
                        String msg = MasInformacionFragment.this.act.getString(R.string.err_no_network);
                        String button1 = MasInformacionFragment.this.act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(MasInformacionFragment.this.act, title, msg, button1);
                        break;
                    }
                    case "TIMEOUT_ERROR":
                    {
                        String title = MasInformacionFragment.this.act.getString(R.string.msg_war);
                        String msg = MasInformacionFragment.this.act.getString(R.string.msg_timeout);
                        String button1 = MasInformacionFragment.this.act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(MasInformacionFragment.this.act, title, msg, button1);
                        break;
                    }
                    default:
                    {
                        String title = MasInformacionFragment.this.act.getString(R.string.msg_error);
                        String msg = MasInformacionFragment.this.act.getString(R.string.msg_generic);
                        String button1 = MasInformacionFragment.this.act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(MasInformacionFragment.this.act, title, msg, button1);
                        break;
                    }
                }
                // Runs after every branch, so the spinner never stays up once the task has
                // finished.
                info.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }.execute();

    }

    /**
     * Called only after GetRefInfoTask returns "OK". It looks the reference up again by code, then
     * shows each section or hides it when its data is null or empty.
     */
    private void initializeInfo(){
        //INFO
        ref = ReferenciaController.getInstance().getReferencia(ref.refCode);

        //CODIFICAIONES
        refText.setText(ref.getFormatCode());

        //NOTAS CLIENTE
        if(ref.notaUsr != null && !ref.notaUsr.isEmpty()){
            notasCliente.setText(ref.notaUsr);
        }else{
            notasClienteLayout.setVisibility(View.GONE);
        }

        //PRECIOS
        if(ref.preus != null && ref.preus.refCli != null && !ref.preus.refCli.isEmpty()){
            refTextCli.setText(ref.preus.refCli);
        }else{
            // With no client code the internal code stands alone, so it is centred and the
            // client-code view is removed.
            refText.setGravity(Gravity.CENTER);
            refTextCli.setVisibility(View.GONE);
        }

        //DESCRIPCIÓN ADICIONAL
        if(ref.descTec != null && ref.descTec.length()>0){
            txtAdicional.setText(ref.descTec);
        }else{
            // A null or zero-length technical description shows a fixed "no additional info"
            // string instead.
            txtAdicional.setText(getString(R.string.mi_no_adicional));
        }

        //SUBSTITUTIVAS
        makeSubtitutivas();

        //MISURES
        if(ref.mides != null) addInfoMides();

        //ADAPTABILIDAD
        if(ref.adaptabilitat != null){
            addInfoAdaptabilidad();
        }else{
            adaptabilitatTitle.setVisibility(View.GONE);
            adaptabilidadSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per substitute and then a grey note about taxes, or adds a single "no
     * substitutes" note when the list is null or empty. Prices use the Spanish locale with two
     * decimals and a leading space: a price of 12.5 becomes " 12,50€".
     */
    private void makeSubtitutivas() {

        //SUBSTITUTIVAS
        if(ref.refSubs != null && ref.refSubs.size() > 0) {
            // Rows are appended in list order to layoutSustitutivas, which this method never
            // clears.
            for (Substitutiva r : ref.refSubs) {
                //CREAR LA LÍNEA DE SUBSTITUTIVA
                LinearLayout subsRefItem = (LinearLayout) inflater.inflate(R.layout.mas_informacion_substitutiva_item, null, false);
                // Children are looked up inside the inflated row, not the activity, because every
                // row reuses the same ids.
                TextView subsRef = (TextView) subsRefItem.findViewById(R.id.subst_ref);
                ImageView subsDispo = (ImageView) subsRefItem.findViewById(R.id.subst_dispo);
                ImageView subsTipoOri = (ImageView) subsRefItem.findViewById(R.id.subst_tipo_ori);
                TextView subsPrecio = (TextView) subsRefItem.findViewById(R.id.subst_precio);

                //GUARDAR EL CODIGO DE LA REFERENCIA EN EL TAG
                subsRefItem.setTag(r.getRefCode());
                // The tag set just above is what onClick(View) reads to know which substitute was
                // tapped.
                subsRefItem.setOnClickListener(this);

                //CODIGO DE LA REFERENCIA
                subsRef.setText(Referencia.fomatCode(r.refCode));

                //DISPONIBILIDAD (color circulo)
                if (r.getDispo() == Constants.DISPO_NO_DISPONIBLE) {
                    // Availability picks the colour: red for not available, orange for 48 hours,
                    // and green for any other value.
                    subsDispo.setImageResource(R.drawable.circle_red);
                } else if (r.getDispo() == Constants.DISPO_48_HORAS) {
                    subsDispo.setImageResource(R.drawable.circle_orange);
                } else {
                    subsDispo.setImageResource(R.drawable.circle_green);
                }

                //TIPO DE ORIGEN (imagen tipo origen)
                subsTipoOri.setOnClickListener(new View.OnClickListener() {
                    // The origin icon opens a fixed PDF in PDFRembleActivity, passed through the
                    // "url" extra.
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(act, PDFRembleActivity.class);
                        i.putExtra("url", "http://srvw.catalog.example:10088/IMATGES/TIPORI/INFO.pdf");
                        startActivity(i);
                    }
                });

                // Only the codes ORI, OEM and ADP have icons; String.equals is case-sensitive, so
                // "ori" falls into the last branch.
                if (r.tipoOrigen.equals("ORI")) {
                    subsTipoOri.setImageResource(R.drawable.tipori_ori);
                } else if (r.tipoOrigen.equals("OEM")) {
                    subsTipoOri.setImageResource(R.drawable.tipori_oem);
                } else if (r.tipoOrigen.equals("ADP")) {
                    subsTipoOri.setImageResource(R.drawable.tipori_adp);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space so the price column stays
                    // aligned, and the PDF listener is removed.
                    subsTipoOri.setVisibility(View.INVISIBLE);
                    subsTipoOri.setOnClickListener(null);
                }

                //PRECIO
                subsPrecio.setText(String.format(new Locale("es"), " %1.2f€", r.getPrice()));

                //AGREGAR LA LINEA
                layoutSustitutivas.addView(subsRefItem);
            }

            // The taxes note is added only when at least one substitute row was added above it.
            final TextView note = new TextView(act);
            note.setText(getString(R.string.detail_prices_taxes_not_included));
            note.setTextColor(getResources().getColor(R.color.grey_remle));
            layoutSustitutivas.addView(note);

        }else{
            final TextView note = new TextView(act);
            note.setText(getString(R.string.mi_no_subs));
            layoutSustitutivas.addView(note);
        }
    }

    /**
     * Adds up to four rows (unit, bag, box, pallet), each only when at least one of its values is
     * positive. The unit row has no unit count and passes 0, which shows as "0,0"; a bag with only
     * bosUnitats 10 shows "10,0" followed by four "0,0" values.
     */
    private void addInfoMides() {
        MidesReferencia r = ref.mides;

        //VENDA UNITAT
        if( r.alcada > 0 || r.amplada > 0 || r.pes > 0 || r.llargada > 0 ) {
            // Each row is a fresh inflation of the same item layout, filled by the seven-argument
            // overload below.
            LinearLayout midesItem = (LinearLayout) inflater.inflate(R.layout.mas_informacion_mides_item, null, false);
            addInfoMides(midesItem, act.getString(R.string.mi_unit), 0, r.pes, r.llargada, r.alcada, r.amplada);
            mides.addView(midesItem);
        }


        //BOLSA
        if( r.bosAlcada > 0 || r.bosAmplada > 0 || r.bosLlargada > 0 || r.bosPes > 0 || r.bosUnitats > 0) {
            LinearLayout midesItem = (LinearLayout) inflater.inflate(R.layout.mas_informacion_mides_item, null, false);
            addInfoMides(midesItem, act.getString(R.string.mi_bag), r.bosUnitats, r.bosPes, r.bosLlargada, r.bosAlcada, r.bosAmplada);
            mides.addView(midesItem);
        }

        //CAJA
        if( r.caiAlcada > 0 || r.caiAmplada > 0 || r.caiLlargada > 0 || r.caiPes > 0 || r.caiUnitats > 0) {
            LinearLayout midesItem = (LinearLayout) inflater.inflate(R.layout.mas_informacion_mides_item, null, false);
            addInfoMides(midesItem, act.getString(R.string.mi_box), r.caiUnitats, r.caiPes, r.caiLlargada, r.caiAlcada, r.caiAmplada);
            mides.addView(midesItem);
        }

        //PALET
        if( r.palAlcada > 0 || r.palAmplada > 0 || r.palLlargada > 0 || r.palPes > 0 || r.palUnitats > 0) {
            LinearLayout midesItem = (LinearLayout) inflater.inflate(R.layout.mas_informacion_mides_item, null, false);
            addInfoMides(midesItem, act.getString(R.string.mi_palet), r.palUnitats, r.palPes, r.palLlargada, r.palAlcada, r.palAmplada);
            mides.addView(midesItem);
        }

    }

    private void addInfoAdaptabilidad() {
        ArrayList<Adaptabilitat> r = ref.adaptabilitat;

        //AGREGAR TITULOS
        LinearLayout adaptTitle = (LinearLayout) inflater.inflate(R.layout.mas_informacion_adaptabilidad_title, null, false);
        // The header row goes in first, so the entries appear beneath it.
        adaptabilidad.addView(adaptTitle);

        //AGREGAR LOS ELEMENTOS
        String prevMarca = "";
        // A brand name is printed only when an entry's codMarca differs from the previous entry's.
        // Brand codes A, A, B therefore give a name, a blank, then a name, while a brand that
        // comes back later (A, B, A) is printed again.
        for (Adaptabilitat a : r) {
            LinearLayout adaptItem = (LinearLayout) inflater.inflate(R.layout.mas_informacion_adaptabilidad_item, null, false);

            // The comparison uses the brand code, but the cell shows the brand name.
            if(prevMarca.equals(a.codMarca)){
                addInfoAdapt(adaptItem, "", a.modelo, a.codFabricante);
            }else {
                addInfoAdapt(adaptItem, a.nomMarca, a.modelo, a.codFabricante);
            }

            prevMarca = a.codMarca;

            adaptabilidad.addView(adaptItem);
        }
    }

    /**
     * Each value is formatted with one decimal in the Spanish locale, so 1.5 shows as "1,5" and 12
     * as "12,0".
     */
    private void addInfoMides(LinearLayout layout, String title, double cant, double peso, double largo, double alto, double ancho) {
        ((TextView)layout.findViewById(R.id.mi_mides_title)).setText(title);
        ((TextView)layout.findViewById(R.id.mi_mides_cant)).setText(String.format(new Locale("es"), "%.1f", cant));
        ((TextView)layout.findViewById(R.id.mi_mides_peso)).setText(String.format(new Locale("es"), "%.1f", peso));
        ((TextView)layout.findViewById(R.id.mi_mides_largo)).setText(String.format(new Locale("es"), "%.1f", largo));
        ((TextView)layout.findViewById(R.id.mi_mides_alto)).setText(String.format(new Locale("es"), "%.1f", alto));
        ((TextView)layout.findViewById(R.id.mi_mides_ancho)).setText(String.format(new Locale("es"), "%.1f", ancho));
    }

    /**
     * Fills the brand, model and manufacturer-code cells of one compatibility row; an empty brand
     * string leaves that cell blank.
     */
    private void addInfoAdapt(LinearLayout layout, String nomMarca, String codModelo, String codFab) {
        ((TextView)layout.findViewById(R.id.mi_adapt_marca)).setText(nomMarca);
        ((TextView)layout.findViewById(R.id.mi_adapt_modelo)).setText(codModelo);
        ((TextView)layout.findViewById(R.id.mi_adapt_cod_fab)).setText(codFab);
    }

    /**
     * Registered only on substitute rows, so the tag is always the substitute's code. Without a
     * logged-in user the account is null and the language comes from the idioma resource.
     */
    @Override
    public void onClick(View v) {
        final String refCodeSubs = (String) v.getTag();

        Usuari u = UsuariController.getInstance().getUsuari();
        String userAccount = null, lang = getString(R.string.idioma);

        if(u != null){
            userAccount = u.userAccount;
            lang = u.lang;
        }

        LoadInfoReferenciaTask getInfoRef = new LoadInfoReferenciaTask(act,refCodeSubs,userAccount,lang) {

            @Override
            protected void onPreExecute() {
                // GONE here, unlike the INVISIBLE used during the first load, collapses the info
                // layout while the substitute loads.
                info.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // "2" means the load succeeded. The substitute is opened only if it can then be
                // found in the cache; otherwise errorExit sends the user back to the start screen.
                if(response.equals("2")){
                    Referencia referencia = ReferenciaController.getInstance().getReferencia(refCodeSubs);
                    if(referencia != null) {
                        info.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        Utils.launchFragment(ReferenciaFragment.newInstance(refCodeSubs), act);
                    }else{
                        errorExit(R.string.msg_internet);
                        info.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }

                }else if( response.contains(Constants.ERROR_WS_NO_DATA) ){
                    // A no-data response means the substitute is discontinued: a message is shown
                    // and the user stays on this screen.
                    error(R.string.mi_descatalogado);
                    info.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                }else {
                    //mostrar msg error
                    errorExit(R.string.msg_internet);
                    // Any other response goes through errorExit, which shows the error dialog and
                    // moves to InicialFragment.
                    info.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            }
        };
        getInfoRef.execute();
    }

}
