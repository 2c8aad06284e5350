/*
 * Drives the real screens through the helpers of AppTest: each test starts the app, logs in as a
 * known account and walks forward through steps that each wait for the next screen before
 * returning. The steps chain from addProduct through toShipping, pickAddress and toAmounts to
 * acceptAndPay and orderClosedAndNewCart, so each later step relies on what the earlier one left
 * showing. Dialog checks read only the latest dialog and only while it shows, so a test dismisses
 * one before it expects the next. The card result is a static flag that one test sets and resets
 * in a finally block.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.views.fragments.AddDirectionFragment;
import com.pelneren.remle.views.fragments.CistellaFragment;
import com.pelneren.remle.views.fragments.CondicionesFragment;
import com.pelneren.remle.views.fragments.EnvioFragment;
import com.pelneren.remle.views.fragments.ImportsFragment;
import com.pelneren.remle.views.fragments.InicialFragment;
import com.pelneren.remle.views.fragments.ReferenciaFragment;
import com.pelneren.remle.views.fragments.TPVFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import standin.CardGateway;

/**
 * The cart and the checkout after it: shipping, a new address, the amounts and the payment, each
 * from the app's start through its own screens. TECNICO02 only ever adds the filter pack (6 at
 * 4,46 €), so its amounts are known. A tall screen lays out every cart line.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class CartTest extends AppTest {

    /**
     * Code of the filter pack found by the search "filtro"; cart rows are looked up by this code.
     */
    private static final String FILTRO = "240.00.0401";

    // ------------------------------------------------------------------ the cart

    @Test
    public void cartShowsItsLinesAndOpensTheirProductAndTheConditions() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        drawer(act.getString(R.string.menu_carro));
        // The cart loads from the network, so the row is waited for rather than asserted right
        // after the drawer tap.
        waitFor(() -> row("005.00.0101") != null);

        View line = row("005.00.0101");
        assertEquals("Resistencia lavadora 2000 W", text(line, R.id.cist_list_name));
        // Line amounts use a decimal comma, while the cart total uses a point, and each assertion
        // matches its own format exactly.
        assertEquals("2", text(line, R.id.cist_list_cant));
        assertEquals("19,92€", text(line, R.id.cist_list_price_unit));
        assertEquals("2", text(line, R.id.cist_list_disp));
        // The line value is the reserved count times the unit price: 2 × 19,92 = 39,84. This is
        // why the unreserved line in a later test shows 0,00€.
        assertEquals("39,84€", text(line, R.id.cist_list_valor));
        // The comment indicator is visible only on a line that carries a comment; the second line
        // has none.
        assertEquals(View.VISIBLE, line.findViewById(R.id.cist_list_comentario_indicator).getVisibility());
        assertEquals(View.INVISIBLE, row("012.00.0202").findViewById(R.id.cist_list_comentario_indicator).getVisibility());
        assertEquals("71.76€", text(R.id.cistella_total));

        // Coming back from the conditions rebuilds the cart, so the rows are waited for again
        // before use.
        click(R.id.citella_condiciones_venta);
        assertTrue(screen() instanceof CondicionesFragment);
        back();
        waitFor(() -> row("005.00.0101") != null);

        ((SwipeLayout) row("005.00.0101").findViewById(R.id.cist_list_swipe)).getSurfaceView().performClick();
        // Tapping the swipe surface, not the row itself, opens the product detail; the wait covers
        // both the screen change and its info layout.
        waitFor(() -> screen() instanceof ReferenciaFragment && shown(R.id.det_layout_info));
        assertTrue(shownTexts().contains("005.00.0101"));
    }

    @Test
    public void addedLineFlashesTakesACommentAndIsDeleted() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        // Frames only as time passes, not all at once: the flash lasts a moment.
        ShadowChoreographer.setPaused(true);
        // Adding leads to the cart with the new line's animation view showing, checked while
        // frames are paused so the flash cannot end first.
        addProduct("filtro");
        assertEquals(View.VISIBLE, row(FILTRO).findViewById(R.id.cist_list_img_animation).getVisibility());
        assertEquals("6", text(row(FILTRO), R.id.cist_list_cant));

        // The comment button opens a dialog, the latest one shown, whose OK stores the typed text
        // on the line.
        row(FILTRO).findViewById(R.id.cist_list_comentario).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.comentario_texto)).setText("Dejar en portería");
        comment.findViewById(R.id.comentario_ok).performClick();
        // The row lookup scans the list's current children, so the list has to be shown again
        // before the indicator is read.
        waitFor(() -> shown(R.id.cistella_lines)
                && row(FILTRO).findViewById(R.id.cist_list_comentario_indicator).getVisibility() == View.VISIBLE);

        // SwipeLayout slides as it is drawn; opened at once, it shows its delete button.
        ((SwipeLayout) row(FILTRO).findViewById(R.id.cist_list_swipe)).open(false);
        // Deleting reloads the cart; the wait ends once no row with this code remains.
        row(FILTRO).findViewById(R.id.cist_list_delete).performClick();
        waitFor(() -> shown(R.id.cistella_lines) && row(FILTRO) == null);
    }

    @Test
    public void unreservedLineMailsItsAvailabilityAndBuyingWarns() throws Exception {
        startApp();
        login("PARTICULAR03", "tarjeta03");
        addProduct("filtro");
        // Its delegation has none: nothing is reserved, so the line has no value yet.
        assertEquals("0", text(row(FILTRO), R.id.cist_list_disp));
        assertEquals("0,00€", text(row(FILTRO), R.id.cist_list_valor));

        // The availability icon opens a legend whose mail button starts a send intent with the
        // line's code, quantity and unit price in its text.
        row(FILTRO).findViewById(R.id.cist_list_img_dispo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leyenda_mail_enviar).performClick();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("atencionalcliente@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(act.getString(R.string.search_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // This account's unit price is 4,95€, unlike TECNICO02's 4,46 €, and the text is matched
        // as a substring of the mail body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(FILTRO + " (cantidad: 6, precio: 4,95€)"));
        ShadowDialog.getLatestDialog().findViewById(R.id.leyenda_mail_cancelar).performClick();

        // With its only line at no value, buying is refused with the no-price message.
        click(R.id.cistella_but_comprar);
        assertTrue(dialogTexts().contains(act.getString(R.string.cist_msg_no_price)));
        ShadowDialog.getLatestDialog().dismiss();

        // Here delete is clicked without opening the swipe; once the cart is empty, buying gives
        // the no-lines message instead.
        row(FILTRO).findViewById(R.id.cist_list_delete).performClick();
        waitFor(() -> shown(R.id.cistella_lines) && row(FILTRO) == null);
        click(R.id.cistella_but_comprar);
        assertTrue(dialogTexts().contains(act.getString(R.string.cist_msg_no_lines)));
    }

    @Test
    public void closedSessionLogsOutWithItsMessage() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        // The server no longer knows the session the app holds.
        UsuariController.getInstance().getUsuari().nsesion = "0";
        // Opening the cart with the rejected session sends the app home, shows the session message
        // and logs the user out.
        drawer(act.getString(R.string.menu_carro));
        waitFor(() -> screen() instanceof InicialFragment);
        assertTrue(dialogTexts().contains(act.getString(R.string.cist_msg_session_no_ok)));
        assertNull(UsuariController.getInstance().getUsuari());
    }

    @Test
    public void buyingWithoutNetworkKeepsTheCartAndAnUnloadedCartHasNoLines() throws Exception {
        startApp();
        login("TALLER01", "remle2024");
        drawer(act.getString(R.string.menu_carro));
        waitFor(() -> shown(R.id.cistella_but_comprar));
        // The cart has loaded before the network goes off, so only the purchase call fails, and
        // the screen keeps its buy button with the loader hidden.
        network(false);
        click(R.id.cistella_but_comprar);
        waitFor(() -> dialogTexts().contains(act.getString(R.string.err_no_network)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shown(R.id.cistella_but_comprar) && !shown(R.id.cistella_loading));

        // Opened with no network, the cart never loads: buying it finds no lines.
        drawer(act.getString(R.string.menu_remle));
        drawer(act.getString(R.string.menu_carro));
        waitFor(() -> shown(R.id.cistella_but_comprar));
        // The failed load shows its own no-network dialog, which is dismissed before the buy
        // button is tapped.
        assertTrue(dialogTexts().contains(act.getString(R.string.err_no_network)));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.cistella_but_comprar);
        assertTrue(dialogTexts().contains(act.getString(R.string.cist_msg_no_lines)));
    }

    // ------------------------------------------------------------------ shipping and addresses

    @Test
    public void shippingShowsAddressesAndMethodsAndStoresTheChoices() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        addProduct("filtro");
        // Each address entry is the name, a line break, then street and town; the checks start at
        // position 1.
        Spinner addresses = toShipping();
        assertEquals("Técnicos Hogar Madrid\nC/ Alcalá 200 - Madrid", addresses.getAdapter().getItem(1));
        assertEquals("Taller Lisboa\nRua Augusta 10 - Lisboa", addresses.getAdapter().getItem(2));
        assertEquals("pedidos@tecnicoshogar.example", text(R.id.env_mail));

        // Lisboa has one method and Madrid three; pickAddress waits for that exact count, which
        // also proves the previous address's rows were replaced.
        ViewGroup methods = pickAddress(2, 1);
        assertEquals("Taller Lisboa", text(R.id.env_nombre));
        assertEquals("1100-148", text(R.id.env_cod_postal));
        assertEquals("Entrar por el patio", text(R.id.env_observaciones));
        // Method titles join name and price with a decimal comma; the amounts screen later shows
        // the same price with a point.
        assertEquals("Envío estándar - 12,50 €", text(methods.getChildAt(0), R.id.env_portes_title));

        methods = pickAddress(1, 3);
        TextView pickup = methods.getChildAt(0).findViewById(R.id.env_portes_title);
        assertEquals("Recoger en delegación - 0,00 €", pickup.getText().toString());
        // The free pickup row has the app's blue background, read through its ColorDrawable.
        assertEquals(ContextCompat.getColor(act, R.color.blue_remle), ((ColorDrawable) pickup.getBackground()).getColor());
        assertEquals("Envío estándar - 6,90 €", text(methods.getChildAt(1), R.id.env_portes_title));
        assertEquals("Envío urgente - 12,90 €", text(methods.getChildAt(2), R.id.env_portes_title));

        // An ampersand and a percent sign are included, and the later assertion needs them back
        // unchanged.
        String comments = "Llamar antes & dejar 50% en portería";
        ((EditText) act.findViewById(R.id.env_coments)).setText(comments);
        // Row 1 is the standard method at 6,90, so the amounts screen shows 6.90 €.
        toAmounts(methods, 1);
        assertEquals("6.90 €", text(R.id.import_gastos_env));

        // Back to the cart and on again: the comments come back as typed.
        back();
        // The first back leaves amounts for shipping, the second leaves shipping for the cart.
        back();
        waitFor(() -> screen() instanceof CistellaFragment && shown(R.id.cistella_but_comprar));
        toShipping();
        assertEquals(comments, text(R.id.env_coments));
    }

    @Test
    public void nextNeedsAnAddressAndAMethod() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        addProduct("filtro");
        toShipping();
        // Next with no address or method picked shows the empty-choice message.
        click(R.id.env_next);
        assertTrue(dialogTexts().contains(act.getString(R.string.msg_error_env_empty)));
        ShadowDialog.getLatestDialog().dismiss();

        // An address whose methods could not load holds Next back until another's load.
        network(false);
        ((Spinner) act.findViewById(R.id.env_direccion)).setSelection(2);
        waitFor(() -> dialogTexts().contains(act.getString(R.string.err_no_network)));
        assertFalse(act.findViewById(R.id.env_next).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        network(true);
        // Another address loading its methods enables Next again, but with no method chosen Next
        // still refuses and the screen stays on shipping.
        pickAddress(1, 3);
        assertTrue(act.findViewById(R.id.env_next).isEnabled());
        click(R.id.env_next);
        assertTrue(dialogTexts().contains(act.getString(R.string.msg_error_env_empty)));
        assertTrue(screen() instanceof EnvioFragment);
    }

    @Test
    public void newAddressNeedsItsFieldsAndJoinsTheList() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        addProduct("filtro");
        // The count taken before saving becomes the index of the new address once it is added.
        int before = toShipping().getCount();
        openNewAddress();
        // OK on an empty form gives the same empty-field message as shipping.
        click(R.id.add_dir_ok);
        assertTrue(dialogTexts().contains(act.getString(R.string.msg_error_env_empty)));
        ShadowDialog.getLatestDialog().dismiss();

        // With no network the town lookup says so and stops loading.
        network(false);
        ((EditText) act.findViewById(R.id.add_dir_cp)).setText("08001");
        waitFor(() -> dialogTexts().contains(act.getString(R.string.err_no_network)));
        // The town loader is hidden again after the failed lookup.
        assertFalse(shown(R.id.add_dir_poblacion_loading));
        ShadowDialog.getLatestDialog().dismiss();
        network(true);

        // A town picked for another postcode is not kept.
        Spinner towns = act.findViewById(R.id.add_dir_poblacion);
        ((EditText) act.findViewById(R.id.add_dir_cp)).setText("08001");
        // For 08001 the lookup selects its only town, at position 1, without a user choice.
        waitFor(() -> towns.isShown() && towns.getSelectedItemPosition() == 1);
        ((EditText) act.findViewById(R.id.add_dir_nombre)).setText("Obra");
        ((EditText) act.findViewById(R.id.add_dir_direccion)).setText("C/ Verdi 5");
        ((EditText) act.findViewById(R.id.add_dir_cp)).setText("99999");
        // A postcode with no town shows the no-town text; the town chosen for 08001 is dropped, so
        // OK refuses the form.
        waitFor(() -> shown(R.id.add_dir_poblacion_text) && act.getString(R.string.add_direccion_poblacio_no_exist)
                .equals(text(R.id.add_dir_poblacion_text)));
        click(R.id.add_dir_ok);
        assertTrue(dialogTexts().contains(act.getString(R.string.msg_error_env_empty)));
        assertTrue(screen() instanceof AddDirectionFragment);
        ((EditText) act.findViewById(R.id.add_dir_cp)).setText("17487");
        // Counts include the entry at position 0: 08001 has count 2 with its town at 1, so a count
        // of 4 for 17487 means three towns, and none is preselected.
        waitFor(() -> towns.isShown() && towns.getCount() == 4);
        assertEquals(0, towns.getSelectedItemPosition());

        // A phone typed with spaces goes to the server as it is.
        ((EditText) act.findViewById(R.id.add_dir_telf1)).setText("600 123 456");
        // saveAddress types 08001 again, so the saved town is Barcelona, as the spinner entry
        // shows.
        saveAddress("Obra Gràcia", "C/ Verdi 5", "Portero automático 2B");
        assertEquals("Obra Gràcia\nC/ Verdi 5 - Barcelona", ((Spinner) act.findViewById(R.id.env_direccion)).getAdapter().getItem(before));
        // The new address loads three methods, and its notes fill the observations field.
        pickAddress(before, 3);
        assertEquals("Portero automático 2B", text(R.id.env_observaciones));
    }

    // ------------------------------------------------------------------ amounts and payment

    @Test
    public void amountsComeFromTheServerAndPayingNeedsTheConditions() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        // Address 1 is Madrid and method 1 is its standard shipping at 6,90.
        toAmounts("filtro", 1, 1);
        // 26.76 is the pack of 6 at 4.46 each.
        assertEquals("26.76 €", text(R.id.import_servir));
        assertEquals("1.75 €", text(R.id.import_recargo));
        assertTrue(shown(R.id.import_recargo_layout));
        assertEquals("6.90 €", text(R.id.import_gastos_env));
        assertEquals("7.07 €", text(R.id.import_iva));
        // The total is the sum of the four amounts: 26.76 + 1.75 + 6.90 + 7.07 = 42.48.
        assertEquals("42.48 €", text(R.id.import_total));
        // On arrival a dialog shows the free-shipping threshold, appended after a space to the
        // message.
        assertTrue(dialogTexts().contains(act.getString(R.string.imp_trans_gratis) + " 150.00 €"));
        ShadowDialog.getLatestDialog().dismiss();

        // Paying without the conditions box ticked is refused with its dialog.
        click(R.id.import_pay);
        assertTrue(dialogTexts().contains(act.getString(R.string.imp_accept_cond_venta_msg)));
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.import_condiciones);
        assertTrue(screen() instanceof CondicionesFragment);
        back();
        waitFor(() -> screen() instanceof ImportsFragment && shown(R.id.import_pay));
        // Tapping the box, like the link, opens the conditions, and coming back leaves the box
        // ticked.
        click(R.id.impo_check_cond);
        assertTrue(screen() instanceof CondicionesFragment);
        back();
        waitFor(() -> screen() instanceof ImportsFragment && shown(R.id.import_pay));
        assertTrue(((CheckBox) act.findViewById(R.id.impo_check_cond)).isChecked());
    }

    @Test
    public void payingWithoutCardClosesTheOrder() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        toAmounts("filtro", 1, 1);
        // The card box starts unticked for this account, so paying closes the order without the
        // card step.
        assertFalse(((CheckBox) act.findViewById(R.id.impo_check_tpv)).isChecked());
        acceptAndPay();
        orderClosedAndNewCart();
    }

    @Test
    public void cardBoxGoesToTheGatewayWhoseUnpaidAnswerKeepsTheOrderOpen() throws Exception {
        startApp();
        login("TECNICO02", "clave02");
        toAmounts("filtro", 1, 1);
        // Ticking the card box sends the payment through TPVFragment, which shows the same 42.48 €
        // total.
        click(R.id.impo_check_tpv);
        acceptAndPay();
        waitFor(() -> screen() instanceof TPVFragment);
        assertEquals("42.48 €", text(R.id.tpv_importe));

        // CardGateway.paid is false here, so the gateway answers unpaid: the error shows, the
        // screen stays, and the cart still holds the line.
        click(R.id.tpv_pagar);
        assertTrue(dialogTexts().contains(act.getString(R.string.msg_tpv_error)));
        assertTrue(screen() instanceof TPVFragment);
        drawer(act.getString(R.string.menu_carro));
        waitFor(() -> row(FILTRO) != null);
    }

    @Test
    public void cardCustomerPaysByCardAndThePaidOrderCloses() throws Exception {
        startApp();
        login("PARTICULAR03", "tarjeta03");
        addProduct("5000103");
        toShipping();
        openNewAddress();
        saveAddress("Casa", "C/ Mayor 1", "");
        // The new address is the last one; its first method is the free pickup.
        toAmounts(pickAddress(((Spinner) act.findViewById(R.id.env_direccion)).getCount() - 1, 3), 0);
        // With the free pickup the recargo line is hidden and shipping is 0.00 € on a blue
        // background.
        assertFalse(shown(R.id.import_recargo_layout));
        assertEquals("0.00 €", text(R.id.import_gastos_env));
        assertEquals(ContextCompat.getColor(act, R.color.blue_remle),
                ((ColorDrawable) act.findViewById(R.id.import_gastos_env_layout).getBackground()).getColor());
        CheckBox card = act.findViewById(R.id.impo_check_tpv);
        // For this account the card box is ticked and cannot be changed.
        assertTrue(card.isChecked() && !card.isEnabled());

        acceptAndPay();
        waitFor(() -> screen() instanceof TPVFragment);
        // 38.72 € is the total for this product with no shipping cost.
        assertEquals("38.72 €", text(R.id.tpv_importe));
        // The static flag makes the gateway answer paid; the finally block resets it so later
        // tests get the unpaid answer again.
        CardGateway.paid = true;
        try {
            click(R.id.tpv_pagar);
            orderClosedAndNewCart();
        } finally {
            CardGateway.paid = false;
        }
    }

    // ------------------------------------------------------------------ steps

    /** Searches as a user types in the action bar and adds the one product found to the cart. */
    private void addProduct(String query) throws InterruptedException {
        // The Toolbar is found by walking the window's decor view by type.
        Toolbar bar = find(act.getWindow().getDecorView(), Toolbar.class);
        MenuItem search = bar.getMenu().findItem(R.id.remle_search_bar);
        // Expanding the action view creates the SearchView, and submitting the query runs the
        // search as the keyboard's search key would.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, true);
        waitFor(() -> screen() instanceof ReferenciaFragment && shown(R.id.det_layout_info));
        // The detail's cart button adds the product and leads to the cart; the wait needs at least
        // one row laid out.
        act.findViewById(R.id.det_but_carro).performClick();
        waitFor(() -> screen() instanceof CistellaFragment && shown(R.id.cistella_lines)
                && ((ListView) act.findViewById(R.id.cistella_lines)).getChildCount() > 0);
    }

    private Spinner toShipping() throws InterruptedException {
        click(R.id.cistella_but_comprar);
        waitFor(() -> screen() instanceof EnvioFragment && shown(R.id.env_next));
        return act.findViewById(R.id.env_direccion);
    }

    /** Picks the address at this spinner position and waits for its shipping methods. */
    private ViewGroup pickAddress(int position, int methods) throws InterruptedException {
        ((Spinner) act.findViewById(R.id.env_direccion)).setSelection(position);
        // The idle gives the selection listener time to start loading before the wait checks the
        // loader and the row count.
        idle(500);
        ViewGroup list = act.findViewById(R.id.env_list_portes);
        // The count must match exactly; any other number keeps waiting until the timeout.
        waitFor(() -> !shown(R.id.env_forma_loading) && list.getChildCount() == methods);
        return list;
    }

    private void toAmounts(ViewGroup methods, int row) throws InterruptedException {
        // The radio button inside the row picks the method.
        methods.getChildAt(row).findViewById(R.id.env_rb).performClick();
        click(R.id.env_next);
        waitFor(() -> screen() instanceof ImportsFragment && shown(R.id.import_pay));
    }

    private void toAmounts(String product, int address, int method) throws InterruptedException {
        addProduct(product);
        toShipping();
        // The addresses used through this shortcut load three methods each.
        toAmounts(pickAddress(address, 3), method);
    }

    private void openNewAddress() throws InterruptedException {
        click(R.id.env_direccion_add);
        // The form is ready when its country spinner leaves position 0, and the country chosen
        // then must be España.
        waitFor(() -> screen() instanceof AddDirectionFragment
                && ((Spinner) act.findViewById(R.id.add_dir_country)).getSelectedItemPosition() > 0);
        assertEquals("España", ((Spinner) act.findViewById(R.id.add_dir_country)).getSelectedItem());
    }

    /** Fills the form with postcode 08001, whose one town is chosen for the user, and saves it. */
    private void saveAddress(String name, String street, String notes) throws InterruptedException {
        Spinner towns = act.findViewById(R.id.add_dir_poblacion);
        ((EditText) act.findViewById(R.id.add_dir_cp)).setText("08001");
        // Count 2 is the entry at position 0 plus Barcelona, which is selected by itself at 1.
        waitFor(() -> towns.isShown() && towns.getCount() == 2 && towns.getSelectedItemPosition() == 1);
        assertEquals("Barcelona", towns.getSelectedItem());
        ((EditText) act.findViewById(R.id.add_dir_nombre)).setText(name);
        ((EditText) act.findViewById(R.id.add_dir_direccion)).setText(street);
        ((EditText) act.findViewById(R.id.add_dir_observaciones)).setText(notes);
        click(R.id.add_dir_ok);
        // Saving returns to shipping with the new address added.
        waitFor(() -> screen() instanceof EnvioFragment && shown(R.id.env_next));
    }

    /** Ticks the conditions box, which opens them, comes back and pays. */
    private void acceptAndPay() throws InterruptedException {
        // The box does not simply tick: it opens the conditions, and coming back ticks it.
        click(R.id.impo_check_cond);
        assertTrue(screen() instanceof CondicionesFragment);
        back();
        waitFor(() -> screen() instanceof ImportsFragment && shown(R.id.import_pay));
        click(R.id.import_pay);
    }

    /** The success and thank-you messages, then home; the next cart is a new, empty order. */
    private void orderClosedAndNewCart() throws InterruptedException {
        // The success dialog's positive button leads to the thank-you dialog, matched by its
        // literal text, and then to the home screen.
        waitFor(() -> dialogTexts().contains(act.getString(R.string.msg_tpv_ok)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(dialogTexts().contains("¡Gracias por su pedido!"));
        waitFor(() -> screen() instanceof InicialFragment);
        drawer(act.getString(R.string.menu_carro));
        waitFor(() -> shown(R.id.cistella_but_comprar));
        // An empty adapter shows a new order; a child count of 0 alone could mean a list not laid
        // out yet.
        assertEquals(0, ((ListView) act.findViewById(R.id.cistella_lines)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ views

    /** The cart row showing this code, or null. */
    private View row(String code) {
        ListView list = act.findViewById(R.id.cistella_lines);
        // Only laid-out children are scanned; a missing list or an absent code gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (code.equals(text(list.getChildAt(i), R.id.cist_list_code))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private List<String> shownTexts() {
        List<String> out = new ArrayList<>();
        texts(act.findViewById(R.id.container), out);
        return out;
    }

    /** The texts of the last dialog shown, while it shows. */
    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog gives an empty list, so a contains check stays false until a new
        // dialog shows.
        if (d != null && d.isShowing()) {
            texts(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The search goes depth-first and returns the first match in child order.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
