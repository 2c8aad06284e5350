/*
 * Checks the navigation drawer in each login state and the behaviour of back, using AppTest's
 * helpers and SessionTest's static readers for drawer entries and action-bar items.
 * eachEntryOpensItsScreen maps each label to the fragment it must open, with the session entry
 * labelled by the user's nick or by the guest label, and it runs once per state. The reopen test
 * taps entries twice, then uses own so that views are looked up only in the screen on show. The
 * back test covers closing the drawer, the action bar's back item, returning to the screen below
 * and finishing from home.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelneren.remle.controllers.UsuariController;

import com.pelneren.remle.views.fragments.AvisLegalFragment;
import com.pelneren.remle.views.fragments.CistellaFragment;
import com.pelneren.remle.views.fragments.EnvioFragment;
import com.pelneren.remle.views.fragments.HelpFragment;
import com.pelneren.remle.views.fragments.InicialFragment;
import com.pelneren.remle.views.fragments.LoginFragment;
import com.pelneren.remle.views.fragments.MapaDistribucionFragment;
import com.pelneren.remle.views.fragments.NovedadesFragment;
import com.pelneren.remle.views.fragments.OfertasFragment;
import com.pelneren.remle.views.fragments.PrivacidadFragment;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The drawer in each login state, and back from the action bar and the device. */
public class NavigationTest extends AppTest {

    /** Taps every drawer entry in turn and checks the screen it opens, by the entry's label. */
    void eachEntryOpensItsScreen(String nick) throws InterruptedException {
        // Lookup is by label, so the order here does not matter. A label that is missing gives
        // null, and the assertion then fails with that label as its message.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Inicio", InicialFragment.class);
        screens.put(nick, LoginFragment.class);
        screens.put("Ofertas", OfertasFragment.class);
        screens.put("Novedades", NovedadesFragment.class);
        screens.put("Cesta", CistellaFragment.class);
        screens.put("Tiendas", MapaDistribucionFragment.class);
        screens.put("Ayuda", HelpFragment.class);
        screens.put("Aviso legal", AvisLegalFragment.class);
        screens.put("Privacidad", PrivacidadFragment.class);
        // Only the entries the drawer actually shows are tapped, so an entry hidden in a state,
        // such as Ofertas for TECNICO02, is skipped rather than failing.
        for (String label : SessionTest.entries(act)) {
            drawer(label);
            assertEquals(label, screens.get(label), screen().getClass());
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreensInEachState() throws Exception {
        startApp();
        // As a guest, the session entry reads "Iniciar sesión".
        eachEntryOpensItsScreen("Iniciar sesión");
        login("TECNICO02", "clave02");
        assertFalse(SessionTest.entries(act).contains("Ofertas"));
        eachEntryOpensItsScreen("TECNICO02");
        drawer("TECNICO02");
        // The button on TECNICO02's session screen is pressed before logging in again as TALLER01.
        act.findViewById(R.id.login_button).performClick();
        idle(300);
        login("TALLER01", "remle2024");
        // TALLER01 sees all nine entries, Ofertas included.
        assertEquals(9, SessionTest.entries(act).size());
        eachEntryOpensItsScreen("TALLER01");
    }

    /** A view of the screen on show; the screen it replaced may still be attached with the same ids. */
    View own(int id) {
        // Searching from the current fragment's view avoids act.findViewById returning a same-id
        // view from the screen that was replaced.
        return screen().getView().findViewById(id);
    }

    @Test
    public void screensReopenedFromTheDrawerOrEnvelopeWork() throws Exception {
        startApp();
        drawer("Ayuda");
        // Opening the same entry twice replaces the screen with a new copy of itself, and that
        // copy's buttons must still work.
        drawer("Ayuda");
        own(R.id.btn_contact).performClick();
        // Help's contact button starts an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, shadowOf(act).getNextStartedActivity().getAction());
        drawer("Inicio");
        drawer("Inicio");
        // Tapping the home screen's splash opens the search box, so it is no longer iconified.
        own(R.id.init_splash).performClick();
        idle(300);
        assertFalse(((SearchView) SessionTest.barItem(act, R.id.remle_search_bar).getActionView()).isIconified());

        drawer("Iniciar sesión");
        drawer("Iniciar sesión");
        ((EditText) own(R.id.login_user_txt)).setText("TALLER01");
        ((EditText) own(R.id.login_pwd_txt)).setText("remle2024");
        own(R.id.login_button).performClick();
        // The login is complete once the controller holds a user; the further second lets the
        // screens react to it.
        waitFor(() -> UsuariController.getInstance().getUsuari() != null);
        idle(1000);
        shadowOf(act).clickMenuItem(R.id.msg_bar);
        idle(300);
        // The envelope is tapped twice so the notices list is a reopened copy, which must still
        // fill its adapter.
        shadowOf(act).clickMenuItem(R.id.msg_bar);
        idle(300);
        assertTrue(((ListView) own(R.id.avisos_list)).getAdapter().getCount() > 0);

        drawer("Cesta");
        // The buy button only shows once the cart has loaded, so each open waits for it.
        waitFor(() -> own(R.id.cistella_but_comprar).isShown());
        drawer("Cesta");
        waitFor(() -> own(R.id.cistella_but_comprar).isShown());
        // TALLER01's cart holds two lines.
        assertEquals(2, ((ListView) own(R.id.cistella_lines)).getAdapter().getCount());
        own(R.id.cistella_but_comprar).performClick();
        waitFor(() -> screen() instanceof EnvioFragment);
    }

    @Test
    public void backFollowsTheScreen() throws Exception {
        startApp();
        DrawerLayout layout = act.findViewById(R.id.drawer_layout);
        View list = act.findViewById(R.id.navigation_drawer);

        // An open drawer closes first.
        shadowOf(act).clickMenuItem(android.R.id.home);
        // Each pass draws the decor view into a bitmap and idles 50 ms so the drawer's slide can
        // run. The loop stops as soon as the drawer is open, or after 20 passes.
        Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20 && !layout.isDrawerOpen(list); i++) {
            act.getWindow().getDecorView().draw(new Canvas(shot));
            idle(50);
        }
        assertTrue(layout.isDrawerOpen(list));
        back();
        // The closing loop always runs all 20 passes, about one second, since it has no early
        // exit.
        for (int i = 0; i < 20; i++) {
            act.getWindow().getDecorView().draw(new Canvas(shot));
            idle(50);
        }
        assertFalse(layout.isDrawerOpen(list));
        assertTrue(screen() instanceof InicialFragment);
        // The back item is hidden on the home screen.
        assertFalse(SessionTest.barItem(act, R.id.back_bar).isVisible());

        // Help: the action bar's back item goes home.
        drawer("Ayuda");
        // Screens other than home show the back item.
        assertTrue(SessionTest.barItem(act, R.id.back_bar).isVisible());
        shadowOf(act).clickMenuItem(R.id.back_bar);
        idle(300);
        assertTrue(screen() instanceof InicialFragment);

        // The legal notice returns to the screen under it; news goes home.
        drawer("Novedades");
        drawer("Aviso legal");
        back();
        assertTrue(screen() instanceof NovedadesFragment);
        back();
        assertTrue(screen() instanceof InicialFragment);

        // Home closes the app.
        back();
        assertTrue(act.isFinishing());
    }
}
