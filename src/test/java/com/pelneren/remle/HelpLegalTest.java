/*
 * Robolectric tests for the help screen, the legal and privacy PDFs and the sale conditions page.
 * Each test starts the app and moves through the drawer or the cart flow. It checks what was
 * started through Robolectric's record of started activities, or checks the URL the web view last
 * loaded. The contact mail changes with login: a guest mails only support, while a logged-in
 * customer also adds its own address and sends its code and name.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import com.pelneren.remle.views.fragments.CistellaFragment;
import com.pelneren.remle.views.fragments.CondicionesFragment;
import com.pelneren.remle.views.fragments.EnvioFragment;
import com.pelneren.remle.views.fragments.HelpFragment;
import com.pelneren.remle.views.fragments.ImportsFragment;
import com.pelneren.remle.views.fragments.InicialFragment;

import org.junit.Test;

/** Help and contact, the legal notice and privacy PDFs, and the sale conditions page. */
public class HelpLegalTest extends AppTest {

    /**
     * The cart link and the amounts screen must both load this same page.
     */
    private static final String CONDITIONS = "https://www.shop.example/es/page/condiciones-de-venta.html";

    @Test
    public void helpOpensManualAndMailsWithCustomersDetailsWhenLoggedIn() throws Exception {
        startApp();
        drawer(act.getString(R.string.menu_manual));
        assertTrue(screen() instanceof HelpFragment);
        // The manual icon starts the PDF viewer with the manual's URL.
        act.findViewById(R.id.imgPDF).performClick();
        assertPdfStarted("http://img.shop.example:10088/IMATGES/MANUALS/app_v.1.0.pdf");

        act.findViewById(R.id.btn_contact).performClick();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(act.getString(R.string.search_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // As a guest, no body text is added.
        assertNull(mail.getStringExtra(Intent.EXTRA_TEXT));

        login("TALLER01", "remle2024");
        // The help screen is opened again after login, so the contact button now runs for the
        // customer.
        drawer(act.getString(R.string.menu_manual));
        act.findViewById(R.id.btn_contact).performClick();
        mail = shadowOf(act).getNextStartedActivity();
        assertArrayEquals(new String[] {"support@vendor.example", "compras@martinez.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("430000101 Reparaciones Martínez S.L.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void legalNoticeAndPrivacyOpenTheirPdfsAndReturnWhenTheViewerCloses() throws Exception {
        startApp();
        String[][] entries = {
                {act.getString(R.string.menu_aviso_legal), "http://srvw.shop.example:10088/IMATGES/LEGAL/Aviso_Legal_App.pdf"},
                {act.getString(R.string.menu_privacidad), "http://srvw.shop.example:10088/IMATGES/LEGAL/Politica_Privacidad_App.pdf"}};
        // Each drawer entry must start the viewer with its own PDF.
        for (String[] entry : entries) {
            drawer(entry[0]);
            assertPdfStarted(entry[1]);
            // The viewer covers the app, then closes.
            controller.pause().stop().start().resume();
            idle(300);
            // After the viewer closes, the app is back on its initial screen.
            assertTrue(screen() instanceof InicialFragment);
        }
    }

    @Test
    public void saleConditionsPageFromCartAndAmounts() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        drawer(act.getString(R.string.menu_carro));
        // This waits until the cart shows its buy button before using the cart's links.
        waitFor(() -> act.findViewById(R.id.cistella_but_comprar).isShown());
        act.findViewById(R.id.citella_condiciones_venta).performClick();
        idle(300);
        assertConditionsShown();
        back();
        assertTrue(screen() instanceof CistellaFragment);

        // The second route reaches the amounts screen through shipping. It presses buy, picks the
        // address at index 1 once the list holds more than one entry, and then picks a shipping
        // option once its loading view hides.
        act.findViewById(R.id.cistella_but_comprar).performClick();
        waitFor(() -> screen() instanceof EnvioFragment && act.findViewById(R.id.env_direccion).isShown());
        Spinner addresses = act.findViewById(R.id.env_direccion);
        waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 1);
        addresses.setSelection(1);
        idle(300);
        waitFor(() -> !act.findViewById(R.id.env_forma_loading).isShown()
                && act.findViewById(R.id.env_rb) != null && act.findViewById(R.id.env_rb).isShown());
        act.findViewById(R.id.env_rb).performClick();
        act.findViewById(R.id.env_next).performClick();
        waitFor(() -> screen() instanceof ImportsFragment);
        // The amounts screen's conditions link must open the same page.
        act.findViewById(R.id.import_condiciones).performClick();
        idle(300);
        assertConditionsShown();
    }

    private void assertPdfStarted(String url) {
        // getNextStartedActivity takes each intent off Robolectric's record, so every call checks
        // a new start.
        Intent pdf = shadowOf(act).getNextStartedActivity();
        assertEquals(PDFRembleActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(url, pdf.getStringExtra("url"));
    }

    private void assertConditionsShown() {
        assertTrue(screen() instanceof CondicionesFragment);
        // The web view's shadow gives the last URL that view was asked to load.
        assertEquals(CONDITIONS, shadowOf((WebView) act.findViewById(R.id.condiciones_webView)).getLastLoadedUrl());
    }
}
