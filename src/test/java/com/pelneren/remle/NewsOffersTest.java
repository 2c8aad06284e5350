/*
 * Checks the news and offers lists with one shared routine: the list fills from the server, a
 * row's picture loads, tapping a row opens the product, and going back flashes the row that was
 * tapped. Before each test the controller's cached news is cleared, so each list must load as it
 * would on a fresh start. A third test checks that a customer without offers gets no Ofertas
 * entry, and that opening the offers screen anyway shows the server's own error message.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.fragments.NovedadesFragment;
import com.pelneren.remle.views.fragments.OfertasFragment;
import com.pelneren.remle.views.fragments.ReferenciaFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** News and offers: the lists from the server, a tap to the product and the flash on return. */
public class NewsOffersTest extends AppTest {

    @Before
    public void freshLists() {
        // A new process starts without the cached news.
        ReferenciaController.getInstance().getNovedades().clear();
    }

    @Test
    public void newsListOpensProductAndFlashesRowOnReturn() throws Exception {
        startApp();
        drawer(act.getString(R.string.menu_novedades));
        assertListTapsAndFlashes(NovedadesFragment.class, "Novedades", "REF.012.00.0202",
                "Bomba de desagüe lavavajillas", R.id.novedad_img, R.id.novedad_animation);
    }

    @Test
    public void offersListOpensProductAndFlashesRowOnReturn() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        drawer(act.getString(R.string.menu_ofertas));
        assertListTapsAndFlashes(OfertasFragment.class, "Ofertas", "REF.240.00.0401",
                "Filtro antical cafetera (pack)", R.id.oferta_img, R.id.oferta_animation);
    }

    @Test
    public void customerWithoutOffersHasNoEntryAndServerRefusesTheList() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        assertFalse(drawerEntries().contains(act.getString(R.string.menu_ofertas)));
        assertTrue(drawerEntries().contains(act.getString(R.string.menu_novedades)));

        // The server's own error on the offers list is shown as its message.
        Dialog before = ShadowDialog.getLatestDialog();
        // The screen is launched directly because this user's drawer has no offers entry.
        Utils.launchFragment(new OfertasFragment(), act);
        // The wait only ends on a dialog different from the one that was latest before the launch.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("No hay ofertas disponibles para este cliente", dialogMessage());
        // The offers screen uses the same novedades_list view, and it has no rows after the error.
        assertEquals(0, ((RecyclerView) act.findViewById(R.id.novedades_list)).getChildCount());
    }

    /**
     * The screen is passed as a class so the same checks cover both lists; image and flash are the
     * row's picture and overlay ids for that list.
     */
    private void assertListTapsAndFlashes(Class<?> screen, String title, String ref, String name, int image,
            int flash) throws Exception {
        RecyclerView list = act.findViewById(R.id.novedades_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertTrue(screen.isInstance(screen()));
        List<String> shown = new ArrayList<>();
        // The first collected string is the screen's title, and each row then adds its reference
        // followed by its name.
        texts(act.findViewById(R.id.container), shown);
        assertEquals(title, shown.get(0));
        // With the title at index 0, row k sits at indexes 2k+1 and 2k+2. For example a reference
        // at index 3 gives row 3/2 = 1, the second child, with its name at index 4.
        int row = shown.indexOf(ref);
        assertEquals(name, shown.get(row + 1));
        // Each row's picture is loaded from the server.
        ImageView picture = list.getChildAt(row / 2).findViewById(image);
        // A picture counts as loaded once its drawable is Picasso's, matched by its simple class
        // name.
        waitFor(() -> "PicassoDrawable".equals(picture.getDrawable().getClass().getSimpleName()));

        list.getChildAt(row / 2).performClick();
        waitFor(() -> screen() instanceof ReferenciaFragment);
        idle(500);
        List<String> detail = new ArrayList<>();
        texts(act.findViewById(R.id.container), detail);
        assertTrue(detail.toString(), detail.contains(name));
        // Frames wait for the clock, so the flash is seen while it fades.
        ShadowChoreographer.setPaused(true);
        act.onBackPressed();
        // With frames paused, 100 ms of looper time brings back the list without letting the
        // flash's animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isInstance(screen()));
        RecyclerView again = act.findViewById(R.id.novedades_list);
        View overlay = again.getChildAt(row / 2).findViewById(flash);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(overlay.getAnimation());
        // The first row's overlay is expected to stay gone.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(flash).getVisibility());
        ShadowChoreographer.setPaused(false);
        // Once frames resume, one second is enough for the fade to end and hide the overlay.
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    private List<String> drawerEntries() {
        List<String> out = new ArrayList<>();
        ListView drawer = act.findViewById(R.id.navigation_drawer);
        // Each drawer label is read from the adapter's item through String.valueOf.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            out.add(String.valueOf(drawer.getAdapter().getItem(i)));
        }
        return out;
    }

    static String dialogMessage() {
        // Unlike the map test's helper, this reads the latest dialog's message without checking
        // that it is showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
