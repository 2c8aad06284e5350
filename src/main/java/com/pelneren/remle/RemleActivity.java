/*
 * Runs the app's main screen: a navigation drawer, an action-bar search view and a fragment
 * container whose current fragment decides what back does. setLogin rebuilds the drawer entries
 * and the parallel menuIds array from the user held by UsuariController, and each drawer tap is
 * mapped through menuIds into showPantalla, which builds a new fragment and hands it to
 * Utils.launchFragment. Typed search text fills a suggestion cursor from RealmHelper, and a
 * submitted query is stored in ReferenciaController before the results list opens. Notices from
 * AvisosController drive the envelope icon and a non-cancelable dialog shown when the app comes
 * back from the background.
 */
package com.pelneren.remle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelneren.remle.controllers.AvisosController;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.interfaces.SelectedItemKeeper;
import com.pelneren.remle.models.Avis;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.persistence.RealmHelper;
import com.pelneren.remle.persistence.models.SearchBD;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.fragments.AddDirectionFragment;
import com.pelneren.remle.views.fragments.AvisFragment;
import com.pelneren.remle.views.fragments.AvisLegalFragment;
import com.pelneren.remle.views.fragments.AvisosListFragment;
import com.pelneren.remle.views.fragments.CistellaFragment;
import com.pelneren.remle.views.fragments.CondicionesFragment;
import com.pelneren.remle.views.fragments.EnvioFragment;
import com.pelneren.remle.views.fragments.HelpFragment;
import com.pelneren.remle.views.fragments.ImageFragment;
import com.pelneren.remle.views.fragments.ImportsFragment;
import com.pelneren.remle.views.fragments.InicialFragment;
import com.pelneren.remle.views.fragments.ListasFragment;
import com.pelneren.remle.views.fragments.LoginFragment;
import com.pelneren.remle.views.fragments.MapaDistribucionFragment;
import com.pelneren.remle.views.fragments.MapaReferenciaFragment;
import com.pelneren.remle.views.fragments.MasInformacionFragment;
import com.pelneren.remle.views.fragments.NovedadesFragment;
import com.pelneren.remle.views.fragments.OfertasFragment;
import com.pelneren.remle.views.fragments.PrivacidadFragment;
import com.pelneren.remle.views.fragments.ReferenciaFragment;
import com.pelneren.remle.views.fragments.RemleFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own drawer, search-view and selection callback, so all navigation state lives in
 * fields of this one instance.
 */
public class RemleActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, SearchView.OnCloseListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, SelectedItemKeeper {

    /**
     * Screen ids for showPantalla. The drawer callback's position is turned into one of these ids
     * through menuIds, which setLogin builds together with the drawer's entries.
     */
    public static final int PANT_INICIAL = 0;
    public static final int PANT_LOGIN = 1;
    public static final int PANT_OFERTAS = 2;
    public static final int PANT_NOVEDADES = 3;
    public static final int PANT_CARRO_COMPRA = 4;
    public static final int PANT_DISTRIBUCION = 5;
    public static final int PANT_MANUAL = 6;
    public static final int PANT_RESULTS = 7;
    public static final int PANT_AVISOS = 8;
    public static final int PANT_PRIVACIDAD = 9;
    public static final int PANT_AVISO_LEGAL = 10;

    /**
     * Found in onCreate; showPantalla, setLogin and onBackPressed all call into it, so none of
     * them may run before that lookup.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Replaced for each notice dialog and after each touch release, because a cancelled
     * java.util.Timer accepts no further tasks.
     */
    private Timer timer = new Timer();
    /**
     * Null until onPrepareOptionsMenu runs; searchFocus and onQueryTextSubmit use it unchecked, so
     * they need the menu to have been prepared.
     */
    private SearchView searchBar;
    private MenuItem itemSearchBar;
    /**
     * Built in onCreate with no cursor; onPrepareOptionsMenu and populateAdapter supply each
     * cursor it shows.
     */
    private SimpleCursorAdapter mAdapter;

    /**
     * Null until the menu is prepared.
     */
    private MenuItem back, msgs;
    /**
     * Remember the requested visibility so onPrepareOptionsMenu can apply it to freshly found menu
     * items.
     */
    private boolean showBack, showMsgs;

    /**
     * Kept parallel to the suggestion cursor: row i of the cursor and element i here hold the same
     * entry, which is how onSuggestionClick turns a position back into query text.
     */
    private ArrayList<SearchBD> listSuggestions;
    /**
     * Same length and order as the strings last passed to reloadMenu. For a guest, drawer position
     * 2 is the Novedades entry and menuIds[2] is PANT_NOVEDADES.
     */
    private int[] menuIds;

    /**
     * -1 until a fragment stores a position through SelectedItemKeeper.
     */
    private int selectedListReference = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remle);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        restoreActionBar();

        // Must follow the drawer setup, since setLogin calls reloadMenu and ends by showing the
        // home screen.
        setLogin(UsuariController.getInstance().getUsuari());

        // Maps the cursor column "search" to text1; each MatrixCursor handed to this adapter is
        // built with that same column name plus _id.
        String[] from = new String[] {"search"};
        int[] to = new int[] { android.R.id.text1};
        mAdapter = new SimpleCursorAdapter(this,
                R.layout.dropdown_list_item,
                null,
                from,
                to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppDelegate appDelegate = (AppDelegate) getApplication();
        // Read before the transition timer is stopped below. With no network only the warning is
        // shown and the notice dialog is skipped.
        if (appDelegate.wasInBackground) {
            if (!Utils.getNetStateOK(this)) {
                showDialogNet();
            } else {
                activateDialogIntrusivo();
            }
        }
        appDelegate.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppDelegate appDelegate = (AppDelegate) getApplication();
        appDelegate.startActivityTransitionTimer();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // A position past the end of menuIds throws, so the drawer must list exactly the entries
        // setLogin last built.
        showPantalla(menuIds[position]);
    }

    /**
     * Ids outside the switch return without changing the screen. Each call creates a new fragment,
     * so a screen keeps nothing from an earlier visit.
     */
    private void showPantalla(int pos) {
        RemleFragment fragment;
        switch (pos) {
            case PANT_INICIAL: {
                fragment = new InicialFragment();
                break;
            }
            case PANT_LOGIN: {
                fragment = new LoginFragment();
                break;
            }
            case PANT_OFERTAS: {
                fragment = new OfertasFragment();
                break;
            }
            case PANT_NOVEDADES: {
                fragment = new NovedadesFragment();
                break;
            }
            case PANT_CARRO_COMPRA: {
                fragment = new CistellaFragment();
                break;
            }
            case PANT_DISTRIBUCION: {
                fragment = new MapaDistribucionFragment();
                break;
            }
            case PANT_MANUAL: {
                fragment = new HelpFragment();
                break;
            }
            case PANT_RESULTS: {
                fragment = new ListasFragment();
                break;
            }
            case PANT_AVISOS: {
                fragment = new AvisosListFragment();
                // The notices list is also opened from the envelope item in onOptionsItemSelected,
                // not only from the drawer, so the drawer is closed here.
                mNavigationDrawerFragment.closeMenu();
                break;
            }
            case PANT_AVISO_LEGAL: {
                fragment = new AvisLegalFragment();
                break;
            }
            case PANT_PRIVACIDAD: {
                fragment = new PrivacidadFragment();
                break;
            }
            default: {
                return;
            }
        }

        Utils.launchFragment(fragment, this);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes back without changing the screen.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeMenu();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            Fragment frag = manager.findFragmentById(R.id.container);
            // With nothing in the container, back does nothing.
            if (frag != null) {
                if (frag instanceof ListasFragment) {
                    // With more than one reference result and at least one family result, back
                    // resets the references, empties the family filter and relaunches the list.
                    // For example 3 references and 2 families reload the list; a single reference
                    // goes home.
                    if ((ReferenciaController.getInstance().getReferenciaResult() != null && ReferenciaController.getInstance().getReferenciaResult().size() > 1) &&
                            (ReferenciaController.getInstance().getFamiliaResult() != null && ReferenciaController.getInstance().getFamiliaResult().size() > 0)) {
                        ReferenciaController.getInstance().resetReferenciaResult();
                        ReferenciaController.getInstance().setFamiliaSearch("");
                        Utils.launchFragment(new ListasFragment(), this);
                    } else {
                        // Any other list, e.g. references found with no families, goes home.
                        showPantalla(PANT_INICIAL);
                    }
                } else if (frag instanceof MasInformacionFragment ||
                        frag instanceof ImageFragment ||
                        frag instanceof EnvioFragment || frag instanceof AddDirectionFragment ||
                        frag instanceof ImportsFragment ||
                        frag instanceof CondicionesFragment ||
                        frag instanceof MapaReferenciaFragment || frag instanceof ReferenciaFragment ||
                        frag instanceof AvisLegalFragment || frag instanceof PrivacidadFragment) {
                    // These screens return by popping the fragment back stack rather than
                    // launching a screen.
                    manager.popBackStack();
                } else if (frag instanceof AvisFragment) {
                    // -1 is set by the notice dialog's more-info button, so a notice opened from
                    // there goes home and re-checks for a pending notice; any other position
                    // returns to the notices list.
                    if (AvisosController.getInstance().getPosAvisosResult() != -1) {
                        Utils.launchFragment(new AvisosListFragment(), this);
                    } else {
                        showPantalla(PANT_INICIAL);
                        activateDialogIntrusivo();
                    }
                } else if (frag instanceof AvisosListFragment || frag instanceof OfertasFragment ||
                        frag instanceof NovedadesFragment) {
                    showPantalla(PANT_INICIAL);
                } else if (frag instanceof InicialFragment) {
                    // The home screen is the root, so back here closes the activity.
                    this.finish();
                } else {
                    showPantalla(PANT_INICIAL);
                }
            }

        }

    }

    /**
     * Shows the logo with the up affordance and hides the title; called from onCreate and again
     * after the menu is inflated.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.logo);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remle, menu);
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, so listeners are re-attached, the suggestion list
        // cleared and an empty cursor with the adapter's columns installed each time.
        super.onPrepareOptionsMenu(menu);
        itemSearchBar = menu.findItem(R.id.remle_search_bar);
        searchBar = (SearchView) itemSearchBar.getActionView();
        listSuggestions = new ArrayList<>();
        searchBar.setOnQueryTextListener(this);
        searchBar.setOnSuggestionListener(this);
        searchBar.setOnCloseListener(this);
        searchBar.setSuggestionsAdapter(mAdapter);
        MatrixCursor matrixCursor= new MatrixCursor(new String[] { BaseColumns._ID, "search"});
        mAdapter.changeCursor(matrixCursor);

        AutoCompleteTextView searchTextView = searchBar.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.white_remle));
        searchTextView.setTextColor(getResources().getColor(android.R.color.white));
        // Suggestions drop down after a single typed character.
        searchTextView.setThreshold(1);

        back = menu.findItem(R.id.back_bar);
        // The items were just looked up, so the remembered visibility is reapplied to them.
        showMenuBack(showBack);
        msgs = menu.findItem(R.id.msg_bar);
        showMenuMsg(showMsgs);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search_bar) {
            // The search item is consumed here; the SearchView handles its own expansion.
            return true;
        } else if (id == R.id.back_bar) {
            // The back item behaves exactly like the system back key.
            onBackPressed();
            return true;
        } else if (id == R.id.msg_bar) {
            showPantalla(PANT_AVISOS);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the flag even before the menu exists, so onPrepareOptionsMenu applies it later.
     */
    public void showMenuBack(boolean showBack) {
        this.showBack = showBack;
        if (null != back) {
            back.setVisible(showBack);
        }
    }

    public void searchFocus() {
        searchBar.setIconified(false);
        searchBar.requestFocus();
    }

    /**
     * The envelope is hidden when turned off or when there are no notices. Otherwise the plain
     * icon is set, then switched to the news icon if any notice's fechaLectura is exactly one
     * character long; with lengths 10 and 1 the news icon shows.
     */
    public void showMenuMsg(boolean showMsgs) {
        this.showMsgs = showMsgs;
        if (null != msgs) {
            if (showMsgs) {
                if (AvisosController.avisos.size() == 0) {
                    msgs.setVisible(false);
                } else {
                    msgs.setVisible(true);
                    msgs.setIcon(R.drawable.ic_sobre);
                    for (Avis avis : AvisosController.avisos) {
                        if (avis.fechaLectura.length() == 1) {
                            msgs.setIcon(R.drawable.ic_sobre_news);
                        }

                    }
                }
            } else {
                msgs.setVisible(false);
            }
        }
    }


    /**
     * Shows the dialog only when AvisosController returns a notice.
     */
    public void activateDialogIntrusivo() {
        Avis avisoIntrusivo = AvisosController.getInstance().getAvisosIntrusivos();

        if (null != avisoIntrusivo) {
            showDialogIntrusivo(avisoIntrusivo);
        }
    }

    /**
     * Builds a fresh cursor on every text change. Row ids run 0, 1, 2 in the same order as
     * listSuggestions, and the query is lowercased before the lookup. An empty query leaves both
     * the cursor and the list empty, which clears the dropdown.
     */
    private void populateAdapter(String query) {
        MatrixCursor matrixCursor= new MatrixCursor(new String[]{BaseColumns._ID, "search"});

        RealmHelper realmHelper = new RealmHelper(this);

        if (query.length() > 0) {
            listSuggestions.clear();

            int i = 0;
            for (SearchBD searchBD : realmHelper.getSearch(query.toLowerCase())) {
                matrixCursor.addRow(new Object[]{i, searchBD.getSearch()});
                i++;

                listSuggestions.add(searchBD);
            }
        } else {
            listSuggestions.clear();
        }

        // changeCursor closes the previous cursor as it swaps in the new one.
        mAdapter.changeCursor(matrixCursor);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Positions outside the current list are ignored.
        if (position < listSuggestions.size() && position >= 0) {
            String query = listSuggestions.get(position).getSearch();

            // A clicked suggestion takes the same path as typed, submitted text.
            onQueryTextSubmit(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        populateAdapter(newText);
        // Returning false lets the SearchView keep its default suggestion handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Search state is reset and the query stored in ReferenciaController before the results
        // screen is created.
        searchBar.setIconified(true);
        searchBar.clearFocus();

        CistellaController.getInstance().setLastRefModified("");
        ReferenciaController.getInstance().resetSearch();
        ReferenciaController.getInstance().setReferenciaSearch(query);

        mNavigationDrawerFragment.closeMenu();

        showPantalla(PANT_RESULTS);

        itemSearchBar.collapseActionView();
        searchBar.onActionViewCollapsed();

        // True tells the SearchView the submit was handled.
        return true;
    }

    @Override
    public boolean onClose() {
        ReferenciaController.getInstance().resetSearch();
        CistellaController.getInstance().setLastRefModified("");
        showPantalla(PANT_INICIAL);

        return false;
    }

    /**
     * A null user gets a red bar, a login entry and no cart. A logged-in user gets a blue bar,
     * their nick as the second entry, and the offers entry only when ofertas equals "S", which
     * must not be null. For ofertas "N" that gives 8 entries, with position 2 as Novedades. Every
     * call ends on the home screen.
     */
    public void setLogin(Usuari usuario) {
        ActionBar actionBar = getSupportActionBar();

        if (null != usuario) {
            if (usuario.ofertas.equals("S")) {
                String[] items = {getString(R.string.menu_remle), usuario.userNick, getString(R.string.menu_ofertas), getString(R.string.menu_novedades),
                        getString(R.string.menu_carro), getString(R.string.menu_distribucion), getString(R.string.menu_manual),
                        getString(R.string.menu_aviso_legal), getString(R.string.menu_privacidad) };
                menuIds = new int[] {PANT_INICIAL, PANT_LOGIN, PANT_OFERTAS, PANT_NOVEDADES, PANT_CARRO_COMPRA, PANT_DISTRIBUCION, PANT_MANUAL, PANT_AVISO_LEGAL, PANT_PRIVACIDAD};
                mNavigationDrawerFragment.reloadMenu(items);
            } else {
                String[] items = {getString(R.string.menu_remle), usuario.userNick, getString(R.string.menu_novedades),
                        getString(R.string.menu_carro), getString(R.string.menu_distribucion), getString(R.string.menu_manual),
                        getString(R.string.menu_aviso_legal), getString(R.string.menu_privacidad) };
                menuIds = new int[] {PANT_INICIAL, PANT_LOGIN, PANT_NOVEDADES, PANT_CARRO_COMPRA, PANT_DISTRIBUCION, PANT_MANUAL, PANT_AVISO_LEGAL, PANT_PRIVACIDAD};
                mNavigationDrawerFragment.reloadMenu(items);
            }

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_remle)));
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (null != searchBar) {
                // The search view is expanded only once the menu has created it.
                searchBar.setIconified(false);
            }
        } else {
            String[] items = {getString(R.string.menu_remle), getString(R.string.menu_login), getString(R.string.menu_novedades),
                    getString(R.string.menu_distribucion), getString(R.string.menu_manual),
                    getString(R.string.menu_aviso_legal), getString(R.string.menu_privacidad) };
            menuIds = new int[] {PANT_INICIAL, PANT_LOGIN, PANT_NOVEDADES, PANT_DISTRIBUCION, PANT_MANUAL, PANT_AVISO_LEGAL, PANT_PRIVACIDAD};
            mNavigationDrawerFragment.reloadMenu(items);
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red_remle)));
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (null != searchBar) {
                searchBar.setIconified(false);
            }
        }

        showPantalla(PANT_INICIAL);
    }

    private void showDialogNet() {
        DialogsUtils.showDialog(this, getString(R.string.msg_error), getString(R.string.msg_internet), getString(R.string.msg_ok));
    }

    /**
     * Non-cancelable, so only its buttons close it. Its views are looked up after show(), once the
     * dialog's content is in place.
     */
    private void showDialogIntrusivo(final Avis aviso) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        dialogBuilder.setView(inflater.inflate(R.layout.aviso_intrusivo_dialog, null));
        dialogBuilder.setCancelable(false);
        final Dialog dialog = dialogBuilder.create();
        dialog.show();

        TextView textViewMessage = (TextView) dialog.findViewById(R.id.aviso_msg);
        textViewMessage.setText(aviso.text);
        textViewMessage.setMovementMethod(new ScrollingMovementMethod());

        Button buttonMoreInfo = (Button) dialog.findViewById(R.id.aviso_button_more_info);
        // The more-info button is hidden when the notice has neither an image nor a PDF.
        if (!aviso.hasImage() && !aviso.hasPDF()) {
            buttonMoreInfo.setVisibility(View.GONE);
        } else {
            buttonMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvisosController.getInstance().setAvisPicked(aviso);
                    // -1 tells onBackPressed this notice came from the dialog rather than the
                    // notices list.
                    AvisosController.getInstance().setPosAvisosResult(-1);
                    Utils.launchFragment(new AvisFragment(), RemleActivity.this);
                    dialog.dismiss();
                    mNavigationDrawerFragment.closeMenu();
                }
            });
        }

        Button ok = (Button) dialog.findViewById(R.id.aviso_button);
        timer = new Timer();
        // Pressing down schedules a task with no delay that marks the notice read and dismisses
        // the dialog, then refreshes the envelope icon; releasing cancels the timer and replaces
        // it so the next press can schedule again.
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                AvisosController.getInstance().setLlegit(RemleActivity.this, aviso.codigo);
                                dialog.dismiss();
                            }
                        };
                        timer.schedule(timerTask, 0);
                        showMenuMsg(true);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        timer.cancel();
                        timer = new Timer();
                        return true;
                    }
                }
                return false;
            }
        });
        dialog.show();

    }

    @Override
    public void setItemSelected(int position) {
        this.selectedListReference = position;
    }

    @Override
    public int getItemSelected() {
        return this.selectedListReference;
    }
}
