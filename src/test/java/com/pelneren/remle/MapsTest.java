/*
 * Exercises the map screens through the helpers inherited from AppTest: the delegation map opened
 * from the drawer, the availability map opened from a product's detail, and the panel shown when a
 * marker is tapped. Each test starts the app and reaches a map either through the drawer or
 * through a product search. It then waits for four marker views before checking texts, colours,
 * dialogs or started intents. The private helpers collect the marker views from the map's first
 * child, find the panel as the parent of its name field and read the latest dialog's message.
 * handles registers an activity with the package manager so that an intent with a given action and
 * scheme has somewhere to go.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pelneren.remle.views.fragments.MapaDistribucionFragment;
import com.pelneren.remle.views.fragments.MapaReferenciaFragment;
import com.pelneren.remle.views.fragments.ReferenciaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The delegations' map from the drawer, a product's availability map and the delegation panel. */
public class MapsTest extends AppTest {

    @Test
    public void distributionMapShowsEveryDelegationOnceLoaded() throws Exception {
        startApp();
        drawer(act.getString(R.string.menu_distribucion));
        // The markers only appear once the delegations have loaded, so the test polls until all
        // four are present; reading them earlier would give an empty or partial list.
        waitFor(() -> markers().size() == 4);
        assertTrue(screen() instanceof MapaDistribucionFragment);
        // Each marker view carries its position as text, and the views keep the order the markers
        // were added in, so index 0 is the first delegation.
        assertEquals("41.401, 2.193", markers().get(0).getText().toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is a ProgressDialog and must already be dismissed by the time the
        // markers are shown.
        assertTrue(loading instanceof ProgressDialog && !loading.isShowing());

        // Kept: back on the map from a product's detail with no network, it still shows them, no error.
        search("5000101");
        // The network is cut only after the product's detail has loaded, so the return to the map
        // cannot fetch the delegations again.
        network(false);
        back();
        waitFor(() -> markers().size() == 4);
        // Any error dialog would be the latest one and would be showing, so this checks that none
        // was raised.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void availabilityMapColoursDelegationsByStock() throws Exception {
        startApp();
        search("5000101");
        // The availability button on the product's detail opens the map for that product.
        act.findViewById(R.id.det_but_disponibilitat).performClick();
        waitFor(() -> markers().size() == 4);
        assertTrue(screen() instanceof MapaReferenciaFragment);
        assertEquals("Resistencia lavadora 2000 W", ((TextView) act.findViewById(R.id.mapa_text_name_ref)).getText().toString());
        // The searched code 5000101 is shown with dots in its reference field.
        assertEquals("005.00.0101", ((TextView) act.findViewById(R.id.mapa_text_id_ref)).getText().toString());
        // Stock 12, 0, 999999 and 3.
        float[] hues = {BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_RED,
                BitmapDescriptorFactory.HUE_ORANGE, BitmapDescriptorFactory.HUE_GREEN};
        // Colours are compared as packed ints: each expected hue goes through HSVToColor at full
        // saturation and full value. For example HUE_RED (0) gives opaque 0xFFFF0000, which must
        // equal the colour of the marker background's ColorDrawable.
        for (int i = 0; i < 4; i++) {
            assertEquals(Color.HSVToColor(new float[]{hues[i], 1f, 1f}),
                    ((ColorDrawable) markers().get(i).getBackground()).getColor());
        }
    }

    @Test
    public void notForSaleDialogOpensTheAvailabilityMap() throws Exception {
        startApp();
        // For product 5000104 the cart button opens a dialog instead of adding to the cart, and
        // that dialog's legend links to the map.
        search("5000104");
        act.findViewById(R.id.det_but_carro).performClick();
        idle(300);
        // The legend view inside the latest dialog is the link that opens the availability map.
        ShadowDialog.getLatestDialog().findViewById(R.id.leyenda_mapa).performClick();
        idle(300);
        waitFor(() -> markers().size() == 4);
        assertEquals("Resistencia secadora 2500 W", ((TextView) act.findViewById(R.id.mapa_text_name_ref)).getText().toString());
    }

    @Test
    public void networkErrorShowsItsDialog() throws Exception {
        startApp();
        search("5000101");
        // The network goes off before the click, so the map's request for stock fails.
        network(false);
        act.findViewById(R.id.det_but_disponibilitat).performClick();
        idle(1000);
        assertEquals(act.getString(R.string.msg_internet), dialogMessage());
        // A failed load leaves the map with no marker views, which markers reports as an empty
        // list.
        assertEquals(0, markers().size());
    }

    @Test
    public void markerShowsItsDelegationAndItsButtonsAct() throws Exception {
        startApp();
        // TALLER01 is logged in here because the next test shows that a guest is offered no
        // WhatsApp button.
        login("TALLER01", "remle2024");
        drawer(act.getString(R.string.menu_distribucion));
        waitFor(() -> markers().size() == 4);
        markers().get(0).performClick();
        idle(600);
        View panel = panel();
        // An alpha of 1 means the panel has fully faded in; the 600 ms idle gives its animation
        // time to finish.
        assertEquals(1f, panel.getAlpha(), 0f);
        assertEquals(Arrays.asList("Delegación Barcelona", "C/ Pallars 120, 08018 Barcelona", "934000000",
                "barcelona@shop.example", "Horario\nMañanas: 08:00 - 13:30\nTardes: 15:00 - 18:30\nSábados: 09:00 - 13:00",
                "Llamar", "Email", "WhatsApp"), texts(panel));
        View map = act.findViewById(R.id.mapa_distr);
        // The map's bottom padding follows the panel's height, within one pixel, so map content is
        // not hidden under the panel.
        assertEquals(panel.getHeight(), map.getPaddingBottom(), 1);

        // A dialer is installed: call opens it with the number.
        handles(Intent.ACTION_DIAL, "tel");
        panel.findViewById(R.id.mapa_phone).performClick();
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:934000000", dial.getDataString());
        // No WhatsApp: its dialog.
        panel.findViewById(R.id.mapa_whatsapp).performClick();
        assertEquals(act.getString(R.string.msg_error_no_app), dialogMessage());

        // A tap on the map itself hides the panel again and sets the padding back to 0.
        map.performClick();
        idle(600);
        assertEquals(0f, panel.getAlpha(), 0f);
        assertEquals(0, map.getPaddingBottom());
    }

    @Test
    public void panelShowsOnlyWhatIsSetAndNoWhatsAppForAGuest() throws Exception {
        startApp();
        drawer(act.getString(R.string.menu_distribucion));
        waitFor(() -> markers().size() == 4);
        // Sevilla: no e-mail, only morning hours.
        markers().get(3).performClick();
        // 600 ms lets the panel's fade-in finish before its texts are read.
        idle(600);
        assertEquals(Arrays.asList("Delegación Sevilla", "C/ Astronomía 3, 41015 Sevilla", "954000000",
                "Horario\nMañanas: 07:30 - 15:00", "Llamar", "Email"), texts(panel()));
        // Barcelona, picked next, shows its e-mail again; it has WhatsApp but the guest is offered none.
        markers().get(0).performClick();
        idle(600);
        // The panel is reused for the second delegation, so this checks that fields hidden for
        // Sevilla come back for Barcelona.
        List<String> shown = texts(panel());
        assertTrue(shown.contains("barcelona@shop.example"));
        assertFalse(shown.contains("WhatsApp"));
    }

    /**
     * Types the code into the toolbar's search box and submits it as the keyboard's search action.
     * It then waits for the product detail with its cart button, plus one more second for the rest
     * of the detail to fill.
     */
    private void search(String word) throws InterruptedException {
        Toolbar bar = act.findViewById(R.id.action_bar);
        // The search item is expanded first so that its text box is shown and can take the query.
        bar.getMenu().findItem(R.id.remle_search_bar).expandActionView();
        idle(100);
        AutoCompleteTextView box = act.findViewById(R.id.search_src_text);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen() instanceof ReferenciaFragment && act.findViewById(R.id.det_but_carro) != null);
        idle(1000);
    }

    /** The map stand-in's marker views, in the order the markers were added. */
    private List<TextView> markers() {
        // Returns an empty list, rather than failing, when the map view is absent or has no
        // children; the network-error test relies on this.
        List<TextView> out = new ArrayList<>();
        ViewGroup map = act.findViewById(R.id.mapa_distr);
        if (map != null && map.getChildCount() > 0) {
            // The marker views are the children of the map's first child, read in child order.
            ViewGroup layer = (ViewGroup) map.getChildAt(0);
            for (int i = 0; i < layer.getChildCount(); i++) {
                out.add((TextView) layer.getChildAt(i));
            }
        }
        return out;
    }

    private View panel() {
        // The panel is found as the parent of the name field, so the lookup does not depend on
        // which delegation is shown.
        return (View) act.findViewById(R.id.mapa_nombre).getParent();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static String dialogMessage() {
        // Fails the test if the latest dialog is not showing, then reads the platform's message
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Installs an app that handles this action on this scheme. */
    private void handles(String action, String scheme) {
        // The component is built from the scheme: "tel" gives app.tel / app.tel.Main.
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // An implicit intent for an activity only resolves to filters that declare
        // CATEGORY_DEFAULT, so the filter needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(app);
        try {
            shadowOf(act.getPackageManager()).addIntentFilterForActivity(app, filter);
        } catch (Exception e) {
            // The checked exception from adding the filter is turned into a test failure.
            throw new AssertionError(e);
        }
    }
}
