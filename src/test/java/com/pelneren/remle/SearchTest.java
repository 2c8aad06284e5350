/*
 * Drives the app's action-bar search in Robolectric and checks where each query leads: a list of
 * families with counts, a family's references, a single hit opening its detail, or a not-found
 * dialog followed by a return home. ShopTest reaches every widget by id through the activity act:
 * searchBar expands the search menu item, search submits a query, rows waits for the result list
 * and collects its texts, and tapRow clicks a row. Each test calls startApp before using any
 * helper.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelneren.remle.views.fragments.CistellaFragment;
import com.pelneren.remle.views.fragments.InicialFragment;
import com.pelneren.remle.views.fragments.ListasFragment;
import com.pelneren.remle.views.fragments.ReferenciaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 1: searching from the action bar. */
public class SearchTest extends ShopTest {

    @Test
    public void searchListsFamiliesThenReferencesAndGoesBack() throws Exception {
        startApp();
        search("resistencia");
        assertTrue(screen() instanceof ListasFragment);
        // Each family row adds two texts, its code and its name with a reference count in
        // brackets, so two families give four strings.
        assertEquals(Arrays.asList("005", "Resistencias (4)", "310", "Termostatos (1)"), rows());

        // The family of four lists its references; a row opens its detail.
        tapRow(0);
        // The family has four references and yields eight texts, two per row here, because a
        // guest's rows carry no offer badge.
        List<String> refs = rows();
        assertEquals(Arrays.asList("005.00.0101", "Resistencia lavadora 2000 W"), refs.subList(0, 2));
        assertEquals(8, refs.size());
        // Position 1 is the second reference row, 005.00.0102, not the second text in refs.
        tapRow(1);
        assertEquals("005.00.0102", shownRef());

        // Back: the detail, then the family's references, then the families, then home.
        back();
        // The first back leaves the detail and returns to the same family's list, which still has
        // eight texts.
        assertTrue(screen() instanceof ListasFragment);
        assertEquals(8, rows().size());
        back();
        // Index 1 is the first family's name, so the family list is showing again.
        assertEquals("Resistencias (4)", rows().get(1));
        back();
        // The third back passes the family list and lands home.
        assertTrue(screen() instanceof InicialFragment);

        // The search made is offered again while typing.
        SearchView bar = searchBar();
        // Passing false types without submitting, so the adapter is filled from earlier searches,
        // and the upper-case prefix still finds the lower-case "resistencia".
        bar.setQuery("RESIS", false);
        Cursor c = bar.getSuggestionsAdapter().getCursor();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Column 1 of the suggestion cursor holds the stored query text.
        assertEquals("resistencia", c.getString(1));
        AutoCompleteTextView field = bar.findViewById(R.id.search_src_text);
        // Calls the field's item listener directly with position 0 to pick the first suggestion,
        // which runs that search again.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle(300);
        assertEquals("Resistencias (4)", rows().get(1));
    }

    @Test
    public void familyOfOneOpensItsReference() throws Exception {
        startApp();
        search("resistencia");
        // tapRow does not wait, so rows() is called first to wait until the family list has
        // children.
        rows();
        // The second family has one reference, so tapping it skips the reference list and opens
        // the detail.
        tapRow(1);
        assertEquals("310.00.0501", shownRef());
    }

    @Test
    public void singleReferenceOpensItsDetail() throws Exception {
        startApp();
        search("filtro");
        // "filtro" matches one reference, so the search goes straight to its detail, and back
        // returns home.
        assertEquals("240.00.0401", shownRef());
        back();
        assertTrue(screen() instanceof InicialFragment);
    }

    @Test
    public void singleReferenceFromADetailShowsItsDetailAndBackTheFormer() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        // A search made from a detail opens the new detail over the old one, so back returns to
        // the termostato.
        openDetail("frigorífico");
        openDetail("circular");
        assertEquals("005.00.0103", text(R.id.det_title));
        assertEquals("Resistencia horno circular 2200 W", text(R.id.det_name));
        // A logged-in customer sees the net price, written with a decimal comma and the euro sign.
        assertEquals("28,80€", text(R.id.det_precio_neto_txt));
        back();
        assertEquals("310.00.0502", shownRef());
        assertEquals("Termostato frigorífico", text(R.id.det_name));

        // Its add-to-cart button puts it in the cart.
        openDetail("circular");
        List<String> cart = addToCart();
        assertTrue(cart.toString(), cart.contains("005.00.0103"));
    }

    @Test
    public void referenceListShowsTheOfferBadgeToCustomersWithOffersAndClosesHome() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        search("bomba");
        // For this customer the second reference row carries an "OFERTA" badge after its name and
        // the first does not.
        assertEquals(Arrays.asList("012.00.0201", "Bomba de desagüe lavadora universal 30 W",
                "012.00.0202", "Bomba de desagüe lavavajillas", "OFERTA"), rows().subList(0, 5));

        // The search's close button.
        searchBar().findViewById(R.id.search_close_btn).performClick();
        // The close button empties the search and returns to the home screen.
        idle(300);
        assertTrue(screen() instanceof InicialFragment);
    }

    @Test
    public void referencesWithoutFamiliesGoHomeOnBack() throws Exception {
        startApp();
        search("bomba");
        assertEquals("012.00.0201", rows().get(0));
        // A list with no family level above it goes straight home on back.
        back();
        assertTrue(screen() instanceof InicialFragment);
    }

    @Test
    public void nothingFoundTellsTheGuestAndGoesHome() throws Exception {
        startApp();
        search("xyz");
        // The dialog and the return home are asynchronous, so the test waits for the home screen
        // before reading the message.
        waitFor(() -> screen() instanceof InicialFragment);
        // A guest gets only the not-found title as the message, with no mail offer.
        assertEquals(act.getString(R.string.err_prod_not_found_title), dialogMessage());
    }

    @Test
    public void nothingFoundOffersTheCustomerAnEmail() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        search("xyz");
        waitFor(() -> screen() instanceof InicialFragment);
        assertEquals(act.getString(R.string.err_prod_not_found_mail_info), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Robolectric records the started intent without launching it, and the positive button's
        // intent is the first one recorded after the click.
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("customer-service@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}

/** Helpers for the search, detail and PDF tests: the app's screens as a user reaches them. */
abstract class ShopTest extends AppTest {

    /** Taps the action bar's search icon and returns its SearchView. */
    protected SearchView searchBar() throws InterruptedException {
        // Pauses first so work left by the previous step has run before the toolbar menu is read.
        idle(300);
        Toolbar bar = act.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.remle_search_bar);
        // Expanding the action view opens the field the way a tap on the icon does.
        item.expandActionView();
        idle(100);
        return (SearchView) item.getActionView();
    }

    protected void search(String text) throws InterruptedException {
        // Passing true submits the query, so the app's submit listener runs.
        searchBar().setQuery(text, true);
        idle(300);
    }

    /** The texts of the result rows, once the search has answered. */
    protected List<String> rows() throws InterruptedException {
        ListView list = act.findViewById(R.id.search_list);
        // Results arrive later, so this waits until the list is visible and has at least one
        // laid-out child.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        List<String> out = new ArrayList<>();
        texts(list, out);
        return out;
    }

    protected void tapRow(int pos) throws InterruptedException {
        ListView list = act.findViewById(R.id.search_list);
        // Passes the visible child, its position and its adapter id, as a real tap would;
        // getChildAt matches the adapter position only while the list is not scrolled.
        list.performItemClick(list.getChildAt(pos), pos, list.getAdapter().getItemId(pos));
        idle(300);
    }

    protected String shownRef() throws InterruptedException {
        // Waits for the detail screen, then pauses so its title is filled in before it is read.
        waitFor(() -> screen() instanceof ReferenciaFragment);
        idle(300);
        return ((TextView) act.findViewById(R.id.det_title)).getText().toString();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null if no dialog has been shown or the latest one has been dismissed.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** The drawable resource an ImageView shows. */
    protected int image(int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected void touch(int id, int action) throws InterruptedException {
        // Sends one event at (10, 10) inside the view with zero times and no meta state, so a
        // press takes an ACTION_DOWN call and then an ACTION_UP call.
        act.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        idle(50);
    }

    /** Taps the detail's add-to-cart button and returns the texts of the cart it opens. */
    protected List<String> addToCart() throws InterruptedException {
        click(R.id.det_but_carro);
        waitFor(() -> screen() instanceof CistellaFragment);
        // A longer pause gives the cart screen time to fill before its texts are collected.
        idle(1000);
        List<String> cart = new ArrayList<>();
        texts(screen().getView(), cart);
        return cart;
    }

    /** Opens a reference's detail by searching its code, once its prices and lots have loaded. */
    protected void openDetail(String code) throws InterruptedException {
        search(code);
        // All three loading indicators must be hidden, so the offer, pack and PDF parts have their
        // final state.
        waitFor(() -> screen() instanceof ReferenciaFragment && !shown(R.id.det_oferta_loading)
                && !shown(R.id.det_but_pack_loading) && !shown(R.id.det_but_pdf_loading));
        idle(200);
    }
}
