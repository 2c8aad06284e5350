/*
 * Robolectric tests that drive the product detail screen, its more-information page and the
 * full-screen image viewer through the app's real views. Each test starts the app, and may log in
 * a customer, before opening a product by reference or search term. It then acts through click,
 * touch and idle helpers and reads back texts, drawables and visibility. Timing matters: idle lets
 * a set span of time pass, so repeating buttons, the image carousel and the 360° spin each run for
 * a known period. The share helper creates the file provider before tapping share, because the
 * image goes out as a content URI from that provider.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.pelneren.remle.util.GenericFileProvider;
import com.pelneren.remle.views.fragments.ImageFragment;
import com.pelneren.remle.views.fragments.LoginFragment;
import com.pelneren.remle.views.fragments.MapaReferenciaFragment;
import com.pelneren.remle.views.fragments.MasInformacionFragment;
import com.pelneren.remle.views.fragments.ReferenciaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 to 4: a product's detail, more information and the image viewer. */
public class DetailTest extends ShopTest {

    @Test
    public void detailShowsTheCustomersPriceAndOffersAndFollowsTheQuantity() throws Exception {
        // The offer lines and the quantity below need a logged-in customer; the guest test shows
        // that a guest gets no offer block.
        startApp();
        login("TALLER01", "remle2024");
        openDetail("5000101");
        assertEquals("005.00.0101", text(R.id.det_title));
        assertEquals("Resistencia lavadora 2000 W", text(R.id.det_name));
        assertEquals(R.drawable.tipori_ori, image(R.id.det_tipo_origen));
        assertEquals("RES-LVX-2000", text(R.id.det_ref_cli));
        // There are two tiers: from 5 units the net price is 18,92 € and from 10 units it is 17,93
        // €. The quantity steps below cross the first tier.
        assertEquals("Desde 5 uds.: 18,92 €\nDesde 10 uds.: 17,93 €", text(R.id.det_ofer));
        assertFalse(shown(R.id.det_impuestos_gas));
        assertTrue(shown(R.id.det_but_pdf));
        // The quantity starts at the open order's line.
        assertEquals("2", text(R.id.det_cantidad));
        // At quantity 2 neither tier applies, so the base net price of 19,92€ shows.
        assertEquals("19,92€", text(R.id.det_precio_neto_txt));

        // A press adds one; held down, it repeats every half second.
        touch(R.id.det_but_cant_mas, MotionEvent.ACTION_DOWN);
        // The press adds one, taking 2 to 3, and holding for 1200 ms fits two repeats, at 500 and
        // 1000 ms, which gives 5.
        idle(1200);
        touch(R.id.det_but_cant_mas, MotionEvent.ACTION_UP);
        assertEquals("5", text(R.id.det_cantidad));
        // At 5 units the first tier applies, so the price falls to 18,92€.
        assertEquals("18,92€", text(R.id.det_precio_neto_txt));
        touch(R.id.det_but_cant_menos, MotionEvent.ACTION_DOWN);
        touch(R.id.det_but_cant_menos, MotionEvent.ACTION_UP);
        // One press takes 5 down to 4, below the tier, so 19,92€ returns.
        assertEquals("4", text(R.id.det_cantidad));
        assertEquals("19,92€", text(R.id.det_precio_neto_txt));
        // A press the screen takes over stops repeating as a release does.
        touch(R.id.det_but_cant_mas, MotionEvent.ACTION_DOWN);
        // The down event adds one, taking 4 to 5; after the cancel, the 1200 ms idle must add
        // nothing, so 5 stays.
        touch(R.id.det_but_cant_mas, MotionEvent.ACTION_CANCEL);
        idle(1200);
        assertEquals("5", text(R.id.det_cantidad));

        // The offers button opens a dialog whose legend view must be visible.
        click(R.id.det_but_oferta);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.leyenda_text).isShown());
    }

    @Test
    public void imagesCycleWithTheirDotsAndSpin() throws Exception {
        startApp();
        openDetail("5000101");
        // The first dot is filled while the first image shows.
        assertEquals(R.drawable.ic_round_icon, image(R.id.img_page1));
        // After 2100 ms the carousel has moved on, so the first dot is empty.
        idle(2100);
        assertEquals(R.drawable.ic_round_empty, image(R.id.img_page1));
        // A dot picks its view and stops the carousel.
        click(R.id.img_page3);
        // After a dot click the same wait leaves the third dot filled, which shows that the
        // carousel stopped.
        idle(2100);
        assertEquals(R.drawable.ic_round_icon, image(R.id.img_page3));

        // The 360 toggle swaps its icon to the close drawable and hides the image pager; a second
        // tap restores both.
        click(R.id.img_360);
        assertEquals(R.drawable.remle_360_close, image(R.id.img_360));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.pager).getVisibility());
        click(R.id.img_360);
        assertEquals(R.drawable.remle_360_open, image(R.id.img_360));
        assertTrue(shown(R.id.pager));
    }

    @Test
    public void lotsRoundTheQuantityAndTheOfferPriceFollowsIt() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        openDetail("filtro");
        // This product sells in lots of 6, so the quantity opens at one lot and a press adds a
        // whole lot, taking 6 to 12.
        assertEquals("6", text(R.id.det_cantidad));
        assertEquals("3,96€", text(R.id.det_precio_neto_txt));
        touch(R.id.det_but_cant_mas, MotionEvent.ACTION_DOWN);
        touch(R.id.det_but_cant_mas, MotionEvent.ACTION_UP);
        assertEquals("12", text(R.id.det_cantidad));
        // At 12 units an offer tier applies, so the net price drops from 3,96€ to 3,64€.
        assertEquals("3,64€", text(R.id.det_precio_neto_txt));
        // The pack button explains the lot size in a dialog.
        click(R.id.det_but_pack);
        assertEquals("Este producto se vende en lotes de 6 unidades.", dialogMessage());
    }

    @Test
    public void gasTaxIsNoted() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        // This reference carries a gas tax, so the note that stays hidden for 5000101 shows here.
        openDetail("130000302");
        assertTrue(shown(R.id.det_impuestos_gas));
    }

    @Test
    public void addToCartOpensTheCartWithTheLine() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        openDetail("filtro");
        // addToCart returns the texts of the cart lines; the lot product's reference must be among
        // them, and the list is printed if it is not.
        List<String> cart = addToCart();
        assertTrue(cart.toString(), cart.contains("240.00.0401"));
    }

    @Test
    public void guestSeesNoOffersAndIsAskedToLogIn() throws Exception {
        startApp();
        openDetail("5000104");
        // A guest gets no offer block, and the cart button shows the no-sale text.
        assertFalse(shown(R.id.det_oferta_layout));
        assertEquals(act.getString(R.string.detail_anadir_cesta_no_venta), ((Button) act.findViewById(R.id.det_but_carro)).getText().toString());
        // Pressing the cart button as a guest opens a dialog with the map legend and adds no line.
        click(R.id.det_but_carro);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.leyenda_mapa).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        // The availability button still opens the reference map for a guest.
        click(R.id.det_but_disponibilitat);
        assertTrue(screen() instanceof MapaReferenciaFragment);
        back();

        // More information needs a login: the error dialog's negative button leads to the login
        // screen after a short wait.
        click(R.id.det_mas_info);
        assertEquals(act.getString(R.string.detail_msg_error_user), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void moreInformationShowsNotesSubstitutesMeasuresAndAdaptability() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        openDetail("5000101");
        click(R.id.det_mas_info);
        // The test waits for both the screen and its info layout, because the layout may show
        // later than the screen.
        waitFor(() -> screen() instanceof MasInformacionFragment && shown(R.id.mi_layout_info));
        assertEquals("005.00.0101", text(R.id.mi_info_id_ref));
        assertEquals("RES-LVX-2000", text(R.id.mi_info_id_ref_cliente));
        assertEquals("Pedir siempre con la junta de cuba.", text(R.id.mi_notas_cliente));
        assertTrue(text(R.id.mi_info_adicional).startsWith("Resistencia de calentamiento para cuba de lavadora.\nPotencia 2000 W"));
        // Substitutes list each reference followed by its price and end with the
        // taxes-not-included note; their dots show availability, red for the first and orange for
        // the second.
        assertEquals(Arrays.asList("005.00.0102", " 14,80€", "005.00.0103", " 25,60€", act.getString(R.string.detail_prices_taxes_not_included)),
                shownTexts(R.id.mi_ref_subs));
        ViewGroup subs = act.findViewById(R.id.mi_ref_subs);
        assertEquals(R.drawable.circle_red, shadowOf(((ImageView) subs.getChildAt(0).findViewById(R.id.subst_dispo)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.circle_orange, shadowOf(((ImageView) subs.getChildAt(1).findViewById(R.id.subst_dispo)).getDrawable()).getCreatedFromResId());
        // The measures are read from the sixth text on: unit and box each come with their name
        // followed by five numbers.
        assertEquals(Arrays.asList("Unidad", "0,0", "0,5", "28,0", "4,0", "12,0", "Caja", "20,0", "9,5", "40,0", "20,0", "30,0"),
                shownTexts(R.id.mi_mides).subList(5, 17));
        // Adaptability texts are read after skipping the first three; each brand is followed by
        // pairs of model and code, two pairs for Lavix and one for Aquaflow.
        assertEquals(Arrays.asList("Lavix", "LX-7100", "LX7100/01", "LX-8200", "LX8200/03", "Aquaflow", "AF 60", "AF60-220"),
                shownTexts(R.id.mi_adaptabilitat).subList(3, 11));

        // A substitute opens its own detail.
        subs.getChildAt(0).performClick();
        // shownRef reads the reference of the detail now on screen.
        assertEquals("005.00.0102", shownRef());
    }

    @Test
    public void imageViewerPagesSpinsAndSharesTheImageWithItsTexts() throws Exception {
        startApp();
        openDetail("5000101");
        // The second image is picked before the viewer opens, so the viewer starts on it.
        click(R.id.img_page2);
        click(R.id.det_imagen);
        assertTrue(screen() instanceof ImageFragment);
        ViewPager pager = act.findViewById(R.id.img_zoom);
        // Page 499 of 1000 shows the second image, as its dot confirms; one page on, page 500
        // shows the third.
        assertEquals(1000, pager.getAdapter().getCount());
        assertEquals(499, pager.getCurrentItem());
        assertTrue(pager.getChildAt(0) instanceof GestureImageView);
        assertEquals(R.drawable.ic_round_icon, image(R.id.img_page2));
        pager.setCurrentItem(500);
        idle(300);
        assertEquals(R.drawable.ic_round_icon, image(R.id.img_page3));
        // The text strip under the image holds the prefixed reference, the name and the price.
        assertEquals(Arrays.asList("REF.005.00.0101", "Resistencia lavadora 2000 W", " 24,90€"), shownTexts(R.id.img_texts_ref));

        // 360°: the play button, then a drag steps the frames by hand.
        click(R.id.but360);
        assertTrue(shown(R.id.img_360));
        assertFalse(shown(R.id.img_zoom_layout));
        touch(R.id.img_360, MotionEvent.ACTION_DOWN);
        act.findViewById(R.id.img_360).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 10, 0));
        idle(600);
        click(R.id.but360);
        assertTrue(shown(R.id.img_zoom_layout));

        Intent send = share();
        // The share text puts the reference, the name and the PVP price on separate lines, and the
        // image goes out as a content URI from the app's provider.
        assertEquals("005.00.0101\nResistencia lavadora 2000 W\nPVP: 24,90€", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelneren.remle.remle.provider", uri.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(uri));
        // The shared bitmap is taller than the text strip alone.
        assertTrue(shared.getHeight() > act.findViewById(R.id.img_texts_ref).getHeight());

        // Back on the detail, its dots work again; left while spinning, the viewer loads no more frames.
        click(R.id.but360);
        ImageView spin = act.findViewById(R.id.img_360);
        // The frame on screen at the moment of leaving is kept. After 1500 ms the same drawable
        // must still be there, so no frame loads after back.
        back();
        Drawable frame = spin.getDrawable();
        idle(1500);
        assertSame(frame, spin.getDrawable());
        waitFor(() -> screen() instanceof ReferenciaFragment);
        idle(500);
        // With the detail back, its dots respond to clicks again.
        click(R.id.img_page3);
        assertEquals(R.drawable.ic_round_icon, image(R.id.img_page3));
    }

    @Test
    public void shareWithoutAnImageSendsTheTextsAlone() throws Exception {
        startApp();
        openDetail("5000104");
        click(R.id.det_imagen);
        Intent send = share();
        // Without an image the send intent is plain text, and it still starts with the reference
        // and the name.
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("005.00.0104\nResistencia secadora 2500 W"));
    }

    /** Taps the viewer's share item and returns what it offers to share. */
    private Intent share() throws InterruptedException {
        // The host's part: Robolectric creates no manifest providers.
        Robolectric.buildContentProvider(GenericFileProvider.class).create(act.getPackageManager()
                .resolveContentProvider("com.pelneren.remle.remle.provider", PackageManager.GET_META_DATA));
        Toolbar bar = act.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.export_image_bar, 0);
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // This polls until a started activity is recorded; it must be a chooser wrapping an
        // ACTION_SEND intent, and that intent is returned.
        waitFor(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        Intent send = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Collects the texts under the view with this id, in the order the texts helper walks them,
     * for the list comparisons above.
     */
    private List<String> shownTexts(int id) {
        List<String> out = new ArrayList<>();
        texts(act.findViewById(id), out);
        return out;
    }
}
