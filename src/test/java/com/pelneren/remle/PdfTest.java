/*
 * Checks that product PDFs are downloaded and handed to the device's PDF viewer, and that a
 * missing PDF ends in an error dialog. It builds on ShopTest's openDetail, click and shown
 * helpers. Robolectric only records the activities the app starts, so runPdf builds
 * PDFRembleActivity from the recorded intent as the system would. The tests then read that
 * activity's next started intent, its cache file or its latest dialog.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

/** Job 5: PDFs, downloaded and handed to the device's viewer. */
public class PdfTest extends ShopTest {

    /** Runs the PDF screen the intent starts, as the system would. */
    private Activity runPdf(Intent intent) {
        // Fails early if the recorded intent targets some other activity.
        assertEquals(PDFRembleActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PDFRembleActivity.class, intent).setup().get();
    }

    @Test
    public void productPdfOpensInTheViewer() throws Exception {
        startApp();
        openDetail("5000101");
        // Asking whether the PDF exists leaves redirects on for the app's other downloads.
        assertTrue(HttpURLConnection.getFollowRedirects());
        click(R.id.det_but_pdf);
        Intent start = shadowOf(act).getNextStartedActivity();
        assertEquals("http://img.shop.example:10088/IMATGES/F005/0501011.pdf", start.getStringExtra("url"));
        Activity pdf = runPdf(start);
        Intent[] view = new Intent[1];
        // The array lets the lambda store the intent it finds, since a local captured by a lambda
        // must be effectively final.
        waitFor(() -> (view[0] = shadowOf(pdf).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The file is handed over as a content URI under the app's provider authority, with read
        // permission granted to the viewer that receives it.
        assertEquals("com.pelneren.remle.remle.provider", view[0].getData().getAuthority());
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download is saved in the cache directory under the URL's last segment, and its bytes
        // begin with the %PDF header.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getCacheDir(), "0501011.pdf").toPath())).startsWith("%PDF"));
        // The PDF screen finishes itself once it has handed the file on.
        assertTrue(pdf.isFinishing());

        // The origin icon opens the origin types' PDF the same way.
        click(R.id.det_tipo_origen);
        assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("url").endsWith("/IMATGES/TIPORI/INFO.pdf"));
    }

    @Test
    public void missingPdfIsReportedInADialog() throws Exception {
        startApp();
        openDetail("5000102");
        assertEquals(false, shown(R.id.det_but_pdf));
        // Product 5000102 shows no PDF button, so the intent is built by hand with that product's
        // PDF address.
        Intent intent = new Intent(act, PDFRembleActivity.class).putExtra("url", "http://img.shop.example:10088/IMATGES/F005/0501021.pdf");
        Activity pdf = runPdf(intent);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(pdf.getString(R.string.pdf_error), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Pressing the dialog's positive button finishes the PDF screen.
        assertTrue(pdf.isFinishing());
    }
}
