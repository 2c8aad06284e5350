/*
 * Checks start-up, logging in and logging out through what the user sees: drawer entries, the
 * action bar's colour and menu items, and the latest dialog, together with the user, cart and
 * notices singletons. The static helpers read the drawer's adapter, the toolbar menu and the
 * dialog's views. barColor reads a private field by reflection, and tapLogin presses the login
 * screen's button and waits.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelneren.remle.controllers.AvisosController;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.persistence.RealmHelper;
import com.pelneren.remle.util.URLImagesGenerator;
import com.pelneren.remle.views.fragments.InicialFragment;
import com.pelneren.remle.views.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start-up, log in and log out. */
public class SessionTest extends AppTest {

    /**
     * Reads the adapter rather than the child views, so entries scrolled out of sight are
     * included; every item is cast to String.
     */
    static List<String> entries(RemleActivity act) {
        ListView list = act.findViewById(R.id.navigation_drawer);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((String) list.getAdapter().getItem(i));
        }
        return out;
    }

    static MenuItem barItem(RemleActivity act, int id) {
        return ((Toolbar) act.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    /** The texts of the dialog on show, or an empty list. */
    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) {
            // Collects every text under the dialog window's decor view, title, message and buttons
            // alike.
            texts(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The colour setLogin gives the action bar (its container wraps it in a drawable of its own). */
    int barColor() throws ReflectiveOperationException {
        View bar = act.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The container keeps the colour in its private mBackground field, read by reflection;
        // renaming the field, or a background that is not a ColorDrawable, makes this throw.
        Field background = bar.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(bar)).getColor();
    }

    void tapLogin() throws InterruptedException {
        act.findViewById(R.id.login_button).performClick();
        // A long pause so the login request can answer before the test checks its result.
        idle(1500);
    }

    @Test
    public void startLogsInTheRememberedCustomer() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        // Keeps the first session token, so the restart can show that a new one was issued.
        String session = UsuariController.getInstance().getUsuari().nsesion;

        // The next start loads the image host, logs the stored customer in afresh, loads the cart and notices.
        startApp();
        assertEquals("http://img.shop.example:10088/", URLImagesGenerator.urlImages);
        // A different token means the stored customer logged in again rather than reusing the old
        // session.
        assertNotEquals(session, UsuariController.getInstance().getUsuari().nsesion);
        // The second drawer entry is the logged-in customer's code, placed before "Ofertas".
        assertEquals(Arrays.asList("Inicio", "TALLER01", "Ofertas"), entries(act).subList(0, 3));
        assertEquals(2, CistellaController.getInstance().getCistella().lines.size());
        assertFalse(AvisosController.avisos.isEmpty());
        assertTrue(barItem(act, R.id.msg_bar).isVisible());

        // The home image comes from the server, and a tap on it opens the search.
        assertTrue(screen() instanceof InicialFragment);
        // Waits until the home image is a 720-pixel-wide bitmap, the downloaded image rather than
        // the one the layout starts with.
        waitFor(() -> ((ImageView) act.findViewById(R.id.init_splash1)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) act.findViewById(R.id.init_splash1)).getDrawable()).getBitmap().getWidth() == 720);
        act.findViewById(R.id.init_splash).performClick();
        idle(300);
        SearchView search = (SearchView) barItem(act, R.id.remle_search_bar).getActionView();
        assertFalse(search.isIconified());
        // The search expands, and its text field takes focus so typing can start at once.
        assertTrue(search.findViewById(R.id.search_src_text).hasFocus());
    }

    @Test
    public void aCustomerLoggingInReplacesARememberedOneTheServerRefuses() throws Exception {
        // Remembered with a password the server no longer takes.
        new RealmHelper(RuntimeEnvironment.getApplication()).insertUser("TALLER01", "remle2023");
        startApp();
        assertNull(UsuariController.getInstance().getUsuari());
        login("TECNICO02", "clave02");
        startApp();
        // After the restart, the newly logged-in customer is the one remembered.
        assertEquals("TECNICO02", entries(act).get(1));
    }

    @Test
    public void logInShowsTheCustomerAndLogOutForgetsIt() throws Exception {
        startApp();
        assertEquals(act.getColor(R.color.red_remle), barColor());
        // The code is typed in lower case but is shown in upper case in the drawer.
        login("taller01", "remle2024");
        assertEquals(act.getColor(R.color.blue_remle), barColor());
        assertEquals(Arrays.asList("Inicio", "TALLER01", "Ofertas", "Novedades", "Cesta", "Tiendas", "Ayuda", "Aviso legal", "Privacidad"),
                entries(act));
        assertTrue(dialogTexts().contains("Del 1 de julio al 31 de agosto las delegaciones cierran a las 14:00."));
        assertEquals(2, CistellaController.getInstance().getCistella().lines.size());

        // The customer's drawer entry opens the account screen, which shows the customer's
        // greeting and contact details.
        drawer("TALLER01");
        List<String> shown = new ArrayList<>();
        texts(act.findViewById(R.id.login_info), shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hola, Reparaciones Martínez S.L.", "Reparaciones Martínez S.L.", "compras@martinez.example", "600000101")));

        // On that screen the same button logs out, leaving the guest menu and the red bar.
        tapLogin();
        assertNull(UsuariController.getInstance().getUsuari());
        assertEquals(act.getColor(R.color.red_remle), barColor());
        assertEquals(Arrays.asList("Inicio", "Iniciar sesión", "Novedades", "Tiendas", "Ayuda", "Aviso legal", "Privacidad"), entries(act));
        assertTrue(screen() instanceof InicialFragment);

        startApp();
        assertNull(UsuariController.getInstance().getUsuari());
        // After another restart there is still no user, so logging out also removed the stored
        // login.
        assertEquals("Iniciar sesión", entries(act).get(1));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsLeaveNobodyLoggedIn() throws Exception {
        startApp();
        drawer(act.getString(R.string.menu_login));
        // Pressing with both fields empty brings up the empty-fields dialog, which is closed
        // before the next try.
        tapLogin();
        assertTrue(dialogTexts().contains(act.getString(R.string.login_dialog_msg_empty_fields)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((EditText) act.findViewById(R.id.login_user_txt)).setText("TALLER01");
        ((EditText) act.findViewById(R.id.login_pwd_txt)).setText("mala");
        tapLogin();
        assertTrue(dialogTexts().contains(act.getString(R.string.login_dialog_msg_error_login)));
        assertNull(UsuariController.getInstance().getUsuari());
        assertEquals("Iniciar sesión", entries(act).get(1));
        assertTrue(screen() instanceof LoginFragment);
        // After a refused password the login screen stays, with its password field still visible.
        assertEquals(View.VISIBLE, act.findViewById(R.id.login_pwd_txt).getVisibility());
    }
}
