/*
 * Checks the notices reached through the action bar's envelope: the list's order and read colours,
 * the detail with its PDF or rating link, deletion by long press, and the intrusive notice shown
 * after login and on return from the background. Helpers open the list, find a title view, collect
 * all titles, open a row through the ListView's item click and press the dialog's OK button with
 * raw touch events. row and titles only scan the children the list has laid out, and the tall
 * screen set by @Config gives room for every row. Logging in shows the intrusive dialog, so tests
 * press OK before using the list.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.remle.views.fragments.AvisFragment;
import com.pelneren.remle.views.fragments.AvisosListFragment;
import com.pelneren.remle.views.fragments.InicialFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The envelope, the notices' list and detail, and the intrusive notice dialog. */
@Config(qualifiers = "w360dp-h1280dp")
public class NoticesTest extends AppTest {

    void openList() throws InterruptedException {
        shadowOf(act).clickMenuItem(R.id.msg_bar);
        idle(300);
        // The envelope must lead to the list screen, otherwise the test fails here.
        assertTrue(screen() instanceof AvisosListFragment);
    }

    /**
     * Returns the title view whose text matches exactly, or null when no laid-out row has that
     * title; callers then fail on the null.
     */
    TextView row(String title) {
        ListView list = act.findViewById(R.id.avisos_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.aviso_item_title);
            if (t.getText().toString().equals(title)) {
                return t;
            }
        }
        return null;
    }

    List<String> titles() {
        List<String> out = new ArrayList<>();
        ListView list = act.findViewById(R.id.avisos_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.aviso_item_title)).getText().toString());
        }
        return out;
    }

    void open(String title) throws InterruptedException {
        View r = (View) row(title).getParent();
        ListView list = act.findViewById(R.id.avisos_list);
        // The adapter position is asked of the list instead of using the child index, since the
        // two differ once the list scrolls.
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        idle(300);
        // The detail counts as open once its info layout is visible.
        waitFor(() -> act.findViewById(R.id.aviso_layout_info).getVisibility() == View.VISIBLE);
    }

    /** Presses and releases the intrusive dialog's OK button. */
    void pressOk() throws InterruptedException {
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.aviso_button);
        // The press is a down event at time 0 and an up event at 300 ms, with the looper idled
        // between and after, so the button receives a full touch sequence rather than a bare
        // click.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(300);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(300);
    }

    @Test
    public void noticesListAndDetail() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        // The login raises the intrusive notice, which is dismissed before the envelope is
        // checked.
        pressOk();
        MenuItem envelope = SessionTest.barItem(act, R.id.msg_bar);
        assertTrue(envelope.isVisible());
        // Drawables are compared through their constant state because two loads of the same
        // resource are different objects.
        assertEquals(act.getDrawable(R.drawable.ic_sobre_news).getConstantState(), envelope.getIcon().getConstantState());

        // Newest first; read titles black, unread red.
        openList();
        assertEquals(Arrays.asList("Horario de verano", "¿Nos valoras?", "Nueva tarifa 2025", "Bienvenido a la tienda"), titles());
        assertEquals(Color.BLACK, row("Nueva tarifa 2025").getCurrentTextColor());
        // An unread notice's title uses the app's red colour instead of black.
        assertEquals(act.getColor(R.color.red_remle), row("Bienvenido a la tienda").getCurrentTextColor());

        // A notice with a PDF opens it in PDFRembleActivity.
        open("Nueva tarifa 2025");
        assertTrue(screen() instanceof AvisFragment);
        assertEquals("Ya tiene disponible su tarifa 2025 en PDF.", text(R.id.aviso_text));
        assertEquals("15/01/2025", text(R.id.aviso_fecha));
        assertEquals(View.GONE, act.findViewById(R.id.aviso_resenya).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.aviso_but_pdf).getVisibility());
        act.findViewById(R.id.aviso_but_pdf).performClick();
        Intent pdf = shadowOf(act).getNextStartedActivity();
        assertEquals(PDFRembleActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF screen receives the file's address in the "url" extra.
        assertTrue(pdf.getStringExtra("url").endsWith("/IMATGES/avis/tarifa2025.pdf"));
        back();
        assertTrue(screen() instanceof AvisosListFragment);

        // A notice asking for a rating: the link, no PDF; opening it marks it read on the server.
        open("¿Nos valoras?");
        assertEquals(View.VISIBLE, act.findViewById(R.id.aviso_resenya).getVisibility());
        // A notice with no PDF keeps its PDF button invisible rather than gone.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.aviso_but_pdf).getVisibility());
        act.findViewById(R.id.aviso_resenya).performClick();
        // The rating link points at a details page for the app's own package name.
        assertTrue(shadowOf(act).getNextStartedActivity().getDataString().endsWith("details?id=" + act.getPackageName()));
        idle(500);
        back();
        // Opening the notice turned its title black in the list.
        assertEquals(Color.BLACK, row("¿Nos valoras?").getCurrentTextColor());
        back();
        assertTrue(screen() instanceof InicialFragment);

        // After a restart the title is still black, so its read state came back from the server
        // and not only from the list in memory.
        startApp();
        openList();
        assertEquals(Color.BLACK, row("¿Nos valoras?").getCurrentTextColor());
    }

    @Test
    public void longPressDeletesACustomersNoticeButNotAGeneralOne() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        pressOk();
        openList();
        assertTrue(titles().contains("Nueva tarifa 2025"));

        // A long press on the general notice opens no dialog.
        row("Bienvenido a la tienda").performLongClick();
        idle(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        row("Nueva tarifa 2025").performLongClick();
        idle(300);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(act.getString(R.string.cierre_aviso_titulo), menu.getTitle().toString());
        // The first item of the long-press menu removes the notice.
        menu.clickOnItem(0);
        waitFor(() -> !titles().contains("Nueva tarifa 2025"));
        // Only TECNICO02's own notice disappears; the general ones remain in their order.
        assertEquals(Arrays.asList("Horario de verano", "Bienvenido a la tienda"), titles());
    }

    @Test
    public void intrusiveNoticeDialog() throws Exception {
        startApp();
        login("PARTICULAR03", "tarjeta03");
        // PARTICULAR03 has an intrusive notice, which SessionTest reads from the open dialog.
        List<String> dialog = SessionTest.dialogTexts();
        assertTrue(dialog.toString(), dialog.contains("Descuento especial en gas R600a durante marzo."));

        // "More info" opens the notice with its image; back goes home and shows the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.aviso_button_more_info).performClick();
        idle(300);
        assertTrue(screen() instanceof AvisFragment);
        assertEquals("Promoción gas refrigerante", text(R.id.aviso_titulo));
        ImageView image = act.findViewById(R.id.aviso_imagen);
        // The image counts as loaded once a decoded bitmap 600 pixels wide is set.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 600);
        back();
        assertTrue(screen() instanceof InicialFragment);
        // Back lands on home, and the same notice is shown again because it has not yet been
        // marked read.
        assertTrue(SessionTest.dialogTexts().contains("Descuento especial en gas R600a durante marzo."));

        // OK marks it read on the server, which the list then shows.
        pressOk();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        openList();
        assertEquals(Color.BLACK, row("Promoción gas refrigerante").getCurrentTextColor());
        back();

        // Back from the background: the notice again, or the no-network dialog.
        controller.pause();
        Thread.sleep(2500);
        controller.resume();
        idle(300);
        assertTrue(SessionTest.dialogTexts().contains("Descuento especial en gas R600a durante marzo."));
        pressOk();

        controller.pause();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Thread.sleep(2500);
        controller.resume();
        idle(300);
        assertTrue(SessionTest.dialogTexts().contains(act.getString(R.string.msg_internet)));
    }
}
