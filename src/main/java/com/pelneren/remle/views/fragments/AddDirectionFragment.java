/*
 * Collects a new address (name, street, phone, notes, country and town) and submits it with
 * AddDireccionTask. On creation it binds the views, loads countries with GetPaisesTask and
 * preselects the "ES" entry. Picking a country, or typing a postal code and pausing for one
 * second, starts GetPoblacionTask to fill the town spinner. Both spinners keep a prompt row at
 * position 0, so the chosen list items are at position minus one in paises and poblacions. The
 * lists are read from UsuariController after each task returns "OK", and the chosen codes go into
 * paisSelected and poblacioSelected. The accept button validates with checkFields, submits, and
 * goes back on success.
 */
package com.pelneren.remle.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Pais;
import com.pelneren.remle.models.Poblacio;
import com.pelneren.remle.tasks.AddDireccionTask;
import com.pelneren.remle.tasks.GetPaisesTask;
import com.pelneren.remle.tasks.GetPoblacionTask;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.views.adapters.NothingSelectedSpinnerAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener of the accept button, the selection listener of both
 * spinners and the text watcher of the postal code field, so each callback checks which view fired
 * it.
 */
public class AddDirectionFragment extends RemleFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Filled from UsuariController once GetPaisesTask returns "OK". Spinner position p refers to
     * paises.get(p - 1) because position 0 is the prompt row.
     */
    private ArrayList<Pais> paises;
    /**
     * Replaced after each successful town lookup and indexed like paises, one below the spinner
     * position.
     */
    private ArrayList<Poblacio> poblacions;
    private ProgressBar addDirLoading;
    private ProgressBar countriesLoading;
    private ProgressBar poblacionesLoading;
    private Button addDirOK;
    private Spinner countries;
    private EditText cp;
    private Spinner poblaciones;
    private EditText direccion;
    private TextView poblacionesText;
    private EditText nombre;
    private EditText telef1;
    private EditText observaciones;
    private LinearLayout addDirInfo;
    /**
     * Country code of the chosen country, null until onItemSelected first sees a real row. It is
     * sent to both the town lookup and the final submission.
     */
    private String paisSelected;
    /**
     * The dip value of the chosen town. checkFields rejects the form while it is null or empty.
     */
    private String poblacioSelected;
    /**
     * Debounce timer for the postal code. A cancelled Timer cannot schedule again, so
     * afterTextChanged creates a new one each time.
     */
    private Timer timer = new Timer();
    /**
     * Most recent town lookup, kept so that the next keystroke can cancel it.
     */
    private GetPoblacionTask poblacionTask;

    public AddDirectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.add_direccion_fragment, container, false);
    }

    /**
     * Creacion actividad
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act.showMenuMsg(false);

        // Views are looked up on the host activity rather than on the inflated fragment view, so
        // these ids must be unique in the whole activity.
        addDirLoading = act.findViewById(R.id.add_dir_loading);
        addDirInfo = act.findViewById(R.id.add_dir_info);
        //Boton aceptar
        addDirOK = act.findViewById(R.id.add_dir_ok);
        //Paises
        countries = act.findViewById(R.id.add_dir_country);
        countriesLoading = act.findViewById(R.id.add_dir_country_loading);
        cp = act.findViewById(R.id.add_dir_cp);
        poblaciones = act.findViewById(R.id.add_dir_poblacion);
        poblacionesLoading = act.findViewById(R.id.add_dir_poblacion_loading);
        poblacionesText = act.findViewById(R.id.add_dir_poblacion_text);
        direccion = act.findViewById(R.id.add_dir_direccion);
        nombre = act.findViewById(R.id.add_dir_nombre);
        telef1 = act.findViewById(R.id.add_dir_telf1);
        observaciones = act.findViewById(R.id.add_dir_observaciones);
        //Listeners
        cp.addTextChangedListener(this);
        addDirOK.setOnClickListener(this);
        // Starts the asynchronous country load. The town spinner is only filled later, through
        // onItemSelected or the postal code debounce.
        cargarPaises();
    }

    /**
     * Carga informacion paises
     */
    private void cargarPaises() {
        // The spinner is hidden behind a progress bar while the request runs. onPostExecute then
        // branches on the result string the task returns.
        new GetPaisesTask(act) {
            @Override
            protected void onPreExecute() {
                countries.setVisibility(View.GONE);
                countriesLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                switch (result) {
                    case "TIMEOUT_ERROR":
                        DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.msg_timeout), act.getString(R.string.msg_ok));
                        break;
                    case "NETWORK_ERROR":
                        DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.err_no_network), act.getString(R.string.msg_ok));
                        break;
                    case "OK":
                        paises = UsuariController.getInstance().getPaisos();
                        loadPaises();
                        break;
                    default:
                        DialogsUtils.showDialog(act, act.getString(R.string.msg_error), act.getString(R.string.msg_generic), act.getString(R.string.msg_ok));
                        break;
                }

                // The spinner is shown again and the progress bar hidden, whatever the result was.
                countries.setVisibility(View.VISIBLE);
                countriesLoading.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Carga paises al spiner
     */
    private void loadPaises() {
        String[] valores = new String[paises.size()];
        int contador = 0;
        int sel = 0;
        for (Pais paisAux : paises) {
            valores[contador] = paisAux.nombre;
            // One is added for the prompt row the wrapper adapter puts at position 0. For example,
            // "ES" at list index 2 gives sel 3. If no country has code "ES", sel stays 0 and the
            // prompt is shown. If several do, the last one wins.
            if (paisAux.codigo.equals("ES")) sel = contador + 1;
            contador++;
        }
        //Cargar el valor al spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, R.layout.spinner_selection, valores) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when one is given. Otherwise a new row is inflated
                // without a parent.
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.add_direccion_item, null);
                }

                TextView tv = view.findViewById(R.id.text1);
                tv.setText(valores[position]);

                return view;
            }
        };

        // Wraps the names with a prompt row. onItemSelected ignores position 0 and maps every
        // other position p to paises.get(p - 1).
        NothingSelectedSpinnerAdapter adapter2 = new NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_select_one, act, R.string.add_direccion_pais_no_select);
        countries.setAdapter(adapter2);

        // The listener is attached before setSelection, so the preselected country reaches
        // onItemSelected and sets paisSelected.
        countries.setOnItemSelectedListener(this);

        countries.setSelection(sel);
    }

    /**
     * Carga poblacion
     */
    private void cargarPoblacion() {
        // The town picked for the former country or postal code no longer applies.
        poblacioSelected = null;
        // Looks towns up only when a real country is selected and the trimmed postal code is not
        // blank. Otherwise the town spinner is hidden and a prompt to enter a postal code is
        // shown.
        if (countries.getSelectedItemPosition() > 0 && cp.getText().toString().trim().length() > 0) {
            // Both the country code and the trimmed postal code are captured now. Later edits need
            // a new lookup, which onTextChanged allows by cancelling this one.
            poblacionTask = new GetPoblacionTask(act, paisSelected, cp.getText().toString().trim()) {
                @Override
                protected void onPreExecute() {
                    poblacionesText.setVisibility(View.GONE);
                    poblaciones.setVisibility(View.GONE);
                    poblacionesLoading.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    switch (result) {
                        case "TIMEOUT_ERROR":
                            DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.msg_timeout), act.getString(R.string.msg_ok));
                            break;
                        case "NETWORK_ERROR":
                            DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.err_no_network), act.getString(R.string.msg_ok));
                            break;
                        case "OK":
                            poblacions = UsuariController.getInstance().getPoblacions();
                            loadPoblaciones();
                            break;
                        default:
                            DialogsUtils.showDialog(act, act.getString(R.string.msg_error), act.getString(R.string.msg_generic), act.getString(R.string.msg_ok));
                            break;
                    }
                    // Only the progress bar is restored here. On an error, the town text and
                    // spinner both stay hidden until the next lookup.
                    poblacionesLoading.setVisibility(View.GONE);
                }
            };
            poblacionTask.execute();
        } else {
            poblacionesText.setText(R.string.add_direccion_poblacio_add_cp);
            poblacionesText.setVisibility(View.VISIBLE);
            poblaciones.setVisibility(View.GONE);
            poblacionesLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Metode que carrega el spiner de poblacions
     */
    private void loadPoblaciones() {
        // An empty result shows the "no towns" message instead of the spinner.
        if (poblacions.size() != 0) {
            String[] valores = new String[poblacions.size()];
            int contador = 0;
            for (Poblacio poblacioAux : poblacions) {
                valores[contador] = poblacioAux.nombre;
                contador++;
            }
            //Cargar el valor al spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, R.layout.spinner_selection, valores) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.add_direccion_item, null);
                    }

                    TextView tv = view.findViewById(R.id.text1);
                    tv.setText(valores[position]);

                    return view;
                }
            };

            // Uses the same prompt-row wrapper as the countries, so town position p maps to
            // poblacions.get(p - 1).
            NothingSelectedSpinnerAdapter adapter2 = new NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_select_one, act, R.string.add_direccion_poblacio_no_select);
            poblaciones.setAdapter(adapter2);

            poblaciones.setOnItemSelectedListener(this);

            poblacionesText.setVisibility(View.GONE);
            poblaciones.setVisibility(View.VISIBLE);
            poblacionesLoading.setVisibility(View.GONE);

            // When exactly one town matches, position 1 (the first real row) is selected. This
            // sets poblacioSelected through onItemSelected without user action.
            if (poblacions.size() == 1) {
                poblaciones.setSelection(1);
            }
        } else {
            poblacionesText.setText(R.string.add_direccion_poblacio_no_exist);
            poblacionesText.setVisibility(View.VISIBLE);
            poblaciones.setVisibility(View.GONE);
            poblacionesLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Metode que controla quan es seleciion un spiner
     *
     * @param parent   - objecte spiner
     * @param view     - view
     * @param position - number
     * @param id       - long
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.add_dir_country:
                // The prompt at position 0 is ignored. With three countries, positions 1 to 3 map
                // to indices 0 to 2, and the upper bound stops any position past the list.
                if (position <= paises.size() && position > 0) {
                    paisSelected = paises.get(position - 1).codigo;
                    // Changing the country reloads towns only if a postal code is present.
                    // cargarPoblacion also checks it again after trimming.
                    if (cp.getText().length() > 0) {
                        cargarPoblacion();
                    }
                }
                break;
            case R.id.add_dir_poblacion:
                if (position <= poblacions.size() && position > 0) {
                    poblacioSelected = poblacions.get(position - 1).dip;
                }
                break;
        }
    }

    /**
     * Metode OnItemSelected
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing
    }

    /**
     * Metode que gestiona cuando un textbox cambia por primer vez
     *
     * @param s     - carecter
     * @param start - number
     * @param count - count text
     * @param after - after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Metode que gestiona cuando un textbox cambia de valor
     *
     * @param s      - carecter
     * @param start  - number
     * @param before - before
     * @param count  - number total
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke cancels the pending timer and any running lookup. Together with
        // afterTextChanged, this means a lookup runs only after one second without edits.
        if (timer != null) {
            timer.cancel();
        }
        if (poblacionTask != null) {
            poblacionTask.cancel(true);
        }
    }

    /**
     * Metode despres que s'ha cambiat el valor textbox
     *
     * @param s - s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // An empty field schedules nothing. Since onTextChanged has already cancelled the pending
        // lookup, clearing the code starts no lookup.
        if (s.length() >= 1) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own background thread, so the lookup and its
                    // view changes are posted to the UI thread.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cargarPoblacion();
                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A lookup still pending for the last postal code would run on a form that is gone.
        timer.cancel();
    }

    /**
     * On Click event
     *
     * @param v - view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_dir_ok:
                addDireccion();
                break;
        }
    }

    /**
     * Afegir direccio nova
     */
    public void addDireccion() {
        // Nothing is sent unless checkFields passes, and checkFields has already shown its warning
        // dialog.
        if (checkFields()) {
            String obs1 = "";
            String obs2 = "";
            if (observaciones.getText().toString().trim().length() > 0) {
                String obs = observaciones.getText().toString().trim();
                // The trimmed notes are split at 15 characters. For example, 20 characters give
                // obs1 of 15 and obs2 of 5; with 15 or fewer, obs2 stays empty.
                if (obs.length() > 15) {
                    obs1 = obs.substring(0, 15);
                    obs2 = obs.substring(15);
                } else {
                    obs1 = obs;
                }
            }
            // Text fields are sent trimmed, together with the stored country code and town dip
            // value.
            new AddDireccionTask(act, nombre.getText().toString().trim(), paisSelected, poblacioSelected, direccion.getText().toString().trim(), telef1.getText().toString().trim(), obs1, obs2) {
                @Override
                protected void onPreExecute() {
                    // The form is hidden and the button disabled, so it cannot be pressed again
                    // while the request runs.
                    addDirInfo.setVisibility(View.GONE);
                    addDirLoading.setVisibility(View.VISIBLE);
                    addDirOK.setEnabled(false);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    switch (result) {
                        case "TIMEOUT_ERROR":
                            DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.msg_timeout), act.getString(R.string.msg_ok));
                            break;
                        case "NETWORK_ERROR":
                            DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.err_no_network), act.getString(R.string.msg_ok));
                            break;
                        case "OK":
                            // On success the fragment leaves through the activity's back handling.
                            act.onBackPressed();
                            break;
                        default:
                            DialogsUtils.showDialog(act, act.getString(R.string.msg_error), act.getString(R.string.msg_generic), act.getString(R.string.msg_ok));
                            break;
                    }
                    // The form and button are restored in every outcome, including after the back
                    // navigation above.
                    addDirInfo.setVisibility(View.VISIBLE);
                    addDirLoading.setVisibility(View.GONE);
                    addDirOK.setEnabled(true);
                }
            }.execute();
        }
    }

    /**
     * Metode que comprova  si tots els camps son correctes
     *
     * @return true si tots els camps son correctes
     */
    private boolean checkFields() {
        // Every check runs, and a later failure overwrites focusView. The town outranks the
        // country, which outranks the address, which outranks the name. For example, with an empty
        // name and no town, focus goes to the town spinner. One dialog covers every missing field.
        boolean error = false;
        View focusView = null;

        String user = nombre.getText().toString().trim();
        String dir = direccion.getText().toString().trim();

        if (TextUtils.isEmpty(user)) {
            focusView = nombre;
            error = true;
        }

        if (TextUtils.isEmpty(dir)) {
            focusView = direccion;
            error = true;
        }

        if (TextUtils.isEmpty(paisSelected)) {
            focusView = countries;
            error = true;
        }

        if (TextUtils.isEmpty(poblacioSelected)) {
            focusView = poblaciones;
            error = true;
        }

        if (error) {
            focusView.requestFocus();
            DialogsUtils.showDialog(act, act.getString(R.string.msg_war), act.getString(R.string.msg_error_env_empty), act.getString(R.string.msg_ok));
            return false;
        }

        return true;
    }
}
