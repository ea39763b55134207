/*
 * Runs the e-parts flows end to end under Robolectric: recent orders on the hub, the model
 * catalogue, exploded drawings, part details and prices, the shopping cart, and an order sent for
 * an installation. Tests reach the screens through Journey and wait on Backend.waitFor for loads
 * that finish asynchronously. They simulate the drawing's script by posting JSON to the WebView's
 * "JSInterface" bridge. Cart amounts and e-parts credentials are read back through
 * ShoppingCartService and SettingsService, and sent orders through the server's state JSON. The
 * private helpers locate list rows by their text, walk view trees, and swipe a cart row away with
 * touch events.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsSelectModelActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsSelectUnitModelActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.ExplodedModelActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.ExplodedViewJsHandler;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.OrderDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.OrderSentActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.PartInfoActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.ShoppingCartActivity;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsModelItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartService;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.login.models.EpartsCredentials;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.MyInstallationsActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;

/** The e-parts jobs, from the login screen through home against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class EpartsJobsTest {

    @Before
    public void freshBackend() throws Exception {
        // Each test starts from the same server data, so counts such as one recent order or three
        // catalogue models hold.
        Backend.fresh();
    }

    private static EpartsOverviewActivity hub() {
        HomeActivity home = Journey.signIn();
        // The e-parts entry is the home screen's epartsSection view.
        home.findViewById(R.id.epartsSection).performClick();
        return Journey.next(home, EpartsOverviewActivity.class);
    }

    @Test
    public void hubShowsTheRecentOrdersOpensTheCatalogueAndAScannedUnitsModel() {
        EpartsOverviewActivity hub = hub();
        LinearLayout orders = hub.findViewById(R.id.recentOrdersList);
        // The test first waits for any row to appear, then asserts the exact count, so a late
        // extra row would still fail the check.
        Backend.waitFor(() -> orders.getChildCount() > 0);
        assertEquals(1, orders.getChildCount());
        // The texts are passed as the failure message. Only the end of the row is checked: the
        // reference and the part count.
        assertTrue(texts(orders).toString(), texts(orders).get(0).endsWith(" - e-Care K7Q2M, 3 parts"));

        Journey.click(hub, "Select model");
        EpartsSelectModelActivity catalogue = Journey.next(hub, EpartsSelectModelActivity.class);
        ListView models = catalogue.findViewById(R.id.itemsList);
        Backend.waitFor(() -> models.getCount() == 3);
        assertTrue(texts(models).toString(), texts(models).contains("EHBH08D6V"));

        // A scanned unit leads to its model's exploded view.
        hub.findViewById(R.id.epartsOverviewQRCodeListItem).performClick();
        // The material value in the scanned link chooses which unit the picker offers.
        Journey.scan(hub, "https://unit.example/?material=ODU-HP08&serial=SN-O-9");
        EpartsSelectUnitModelActivity units = Journey.next(hub, EpartsSelectUnitModelActivity.class);
        Journey.click(units, "ODU-HP08");
        // The model number reaches the exploded view as the ExtraModelNumber intent extra.
        assertEquals("ODU-HP08", loaded(Journey.next(units, ExplodedModelActivity.class)).getIntent().getStringExtra(IntentKey.ExtraModelNumber));
    }

    /** The e-care password was changed elsewhere: the refused recent orders show the load error, not "no recent orders". */
    @Test
    public void refusedRecentOrdersShowTheLoadError() throws Exception {
        HomeActivity home = Journey.signIn();
        // The server is reset after sign-in. The stored credentials then no longer match, so the
        // hub's order request is refused.
        Backend.fresh();
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "changed"));
        home.findViewById(R.id.epartsSection).performClick();
        EpartsOverviewActivity hub = Journey.next(home, EpartsOverviewActivity.class);
        TextView message = hub.findViewById(R.id.progressBar).findViewById(R.id.label);
        // The label must show the specific e-parts order loading error.
        Backend.waitFor(() -> message.getText().toString().equals(hub.getString(R.string.server_error_loading_eparts_order)));
        // The refused request leaves the order list empty instead of filling it.
        assertEquals(0, ((LinearLayout) hub.findViewById(R.id.recentOrdersList)).getChildCount());
    }

    /** The catalogue from the hub, the model picked, its exploded view loaded. */
    private static ExplodedModelActivity explodedView(EpartsOverviewActivity hub, String model) {
        Journey.click(hub, "Select model");
        EpartsSelectModelActivity catalogue = Journey.next(hub, EpartsSelectModelActivity.class);
        ListView models = catalogue.findViewById(R.id.itemsList);
        Backend.waitFor(() -> models.getCount() > 0);
        for (int i = 0; i < models.getCount(); i++) {
            // Only the row whose model number equals the wanted one is clicked. If none matches,
            // no screen starts and Journey.next cannot find the exploded view.
            if (((EpartsModelItem) models.getItemAtPosition(i)).number.equals(model)) models.performItemClick(null, i, i);
        }
        return loaded(Journey.next(catalogue, ExplodedModelActivity.class));
    }

    private static ExplodedModelActivity loaded(ExplodedModelActivity exploded) {
        WebView page = exploded.findViewById(R.id.webView);
        // The drawing counts as loaded once the WebView has been given HTML at all.
        Backend.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return exploded;
    }

    /** What the page's script posts through the bridge when a drawing position is tapped. */
    private static void tapPosition(ExplodedModelActivity exploded, String partId, String partKey) {
        WebView page = exploded.findViewById(R.id.webView);
        // The HTML must contain the openPart call for this position, so the page really offers the
        // part that the message below names.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("openPart('" + partId + "','" + partKey + "')"));
        ExplodedViewJsHandler bridge = (ExplodedViewJsHandler) shadowOf(page).getJavascriptInterface("JSInterface");
        // The message has the shape the bridge reads: an action name and a data object holding the
        // part id and its key.
        bridge.postMessage("{\"action\":\"openPart\",\"data\":{\"id\":\"" + partId + "\",\"partKey\":\"" + partKey + "\"}}");
        ListView panel = exploded.findViewById(R.id.detailList);
        // The detail panel fills asynchronously, and its "Part <key>" row shows that the tapped
        // part has arrived.
        Backend.waitFor(() -> texts(panel).contains("Part " + partKey));
    }

    @Test
    public void aPartPickedInTheExplodedViewAndItsPartInfo() throws Exception {
        ExplodedModelActivity exploded = explodedView(hub(), "EHBH08D6V");
        WebView page = exploded.findViewById(R.id.webView);
        ExplodedViewJsHandler bridge = (ExplodedViewJsHandler) shadowOf(page).getJavascriptInterface("JSInterface");
        // Posts "ready" as the page would after loading. After the looper runs, no JavaScript has
        // been evaluated for this model.
        bridge.postMessage("{\"action\":\"ready\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a complete model shows no message", shadowOf(page).getLastEvaluatedJavascript());

        tapPosition(exploded, "p-101", "1");
        ListView panel = exploded.findViewById(R.id.detailList);
        // Each row's three columns are flattened in order, with null columns left out. The
        // trailing "Pump", "5017371" and "Retrieve price" belong to the price row.
        assertEquals(List.of("Part 1", "Name", "Pump", "Part number", "5017371", "Specification", "UPM3 25-75", "Pump", "5017371", "Retrieve price"),
                shown(panel));

        // The e-parts account check fails without the network: a later "Retrieve price" asks for the account again.
        Journey.click(exploded, "Retrieve price");
        // No e-parts account is stored yet, so "Retrieve price" opens the account dialog.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.epartsUserName)).setText("parts-installer");
        ((EditText) login.findViewById(R.id.epartsPassword)).setText("parts");
        // The account check that OK starts will fail, because requests now go to a local address
        // where they fail.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits until the dialog has been replaced or dismissed, which means the failed
        // check has finished.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != login);
        // With the server reachable again, the dialog on the next click shows that the failed
        // check stored no account.
        Backend.server();
        Journey.click(exploded, "Retrieve price");
        shadowOf(Looper.getMainLooper()).idle();
        // The account dialog is recognised by its user-name field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.epartsUserName));

        Journey.click(exploded, "More info");
        PartInfoActivity info = Journey.next(exploded, PartInfoActivity.class);
        ListView rows = info.findViewById(R.id.itemsList);
        // Part info loads asynchronously, and the wiring symbol row comes from that load.
        Backend.waitFor(() -> shown(rows).contains("M1P"));
        assertEquals(List.of("Name", "Pump", "Part number", "5017371", "Drawing number", "3P101001", "Specification", "UPM3 25-75",
                "Model", "EHBH08D6V", "Number", "1", "Index", "1", "Quantity", "1", "Wiring symbol", "M1P", "DENV", "DENV-101",
                "Pump", "5017371", "Retrieve price"), shown(rows));
    }

    @Test
    public void cartPricesAmountsSubstituteAndRemoval() {
        ExplodedModelActivity exploded = explodedView(hub(), "EHBH08D6V");
        // Three drawing positions, parts 1 to 3, are added to the cart one after another.
        for (String[] position : new String[][]{{"p-101", "1"}, {"p-102", "2"}, {"p-103", "3"}}) {
            tapPosition(exploded, position[0], position[1]);
            exploded.findViewById(R.id.addToCartButton).performClick();
        }
        // The badge menu item opens the cart.
        shadowOf(exploded).clickMenuItem(R.id.badge);
        ShoppingCartActivity cart = Journey.next(exploded, ShoppingCartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.shoppingCartRecyclerView);
        // The e-parts account as the account options store it.
        SettingsService.setEpartsCredentials(new EpartsCredentials("parts-installer", "parts"));

        // An account is already stored, so retrieving prices opens no dialog.
        Journey.click(row(rows, "Retrieve prices"), "Retrieve prices");
        Backend.waitFor(() -> texts(row(rows, "Expansion valve kit")).contains("€71.90"));
        // The valve row shows the part name, its number, the substitute note with the part it
        // replaces, the amount, the stock state and the unit price.
        assertEquals(List.of("Expansion valve kit", "5029911", "Replaces part", "5004521", "1", "Low stock", "€71.90"),
                texts(row(rows, "Expansion valve kit")));
        assertTrue(texts(row(rows, "Pump")).containsAll(List.of("€182.50", "In stock")));
        assertTrue(texts(row(rows, "Main PCB")).contains("This part is not available"));

        ((Spinner) row(rows, "Pump").findViewById(R.id.cartListItemPriceAmountSpinner)).setSelection(2);
        ((Spinner) row(rows, "Expansion valve kit").findViewById(R.id.cartListItemPriceAmountSpinner)).setSelection(1);
        // Swiping Main PCB left removes it from the cart.
        swipeLeft(rows, row(rows, "Main PCB"));
        Backend.waitFor(() -> row(rows, "Send order") != null);
        // The total follows from the spinner positions, each amount being position plus one: pump
        // 3 × €182.50 = €547.50, valve 2 × €71.90 = €143.80, together €691.30.
        assertTrue(texts(row(rows, "Send order")).contains("€691.30"));
        // A new service reads the stored cart, so the amounts must have been saved, not only shown
        // on screen.
        ShoppingCartService stored = new ShoppingCartService();
        assertEquals(3, (int) stored.getAddedItem("p-101").getAmount());
        assertEquals(2, (int) stored.getAddedItem("p-102").getAmount());
        // The swiped part has no stored entry at all.
        assertNull(stored.getAddedItem("p-103"));
    }

    @Test
    public void orderForAnInstallationSentAfterTheAccountLoginAndShownInTheOrders() throws Exception {
        // From an installation's detail: its "order parts" item lists the installation's units.
        HomeActivity home = Journey.signIn();
        home.findViewById(R.id.myInstallationSection).performClick();
        InstallationsPreselectActivity installations = Journey.next(home, InstallationsPreselectActivity.class);
        Journey.click(installations, installations.getString(R.string.inst_tile_all_installations));
        MyInstallationsActivity list = Journey.next(installations, MyInstallationsActivity.class);
        ListView all = list.findViewById(R.id.installationsListView);
        // The list must hold more than three installations before it is searched for inst-2001.
        Backend.waitFor(() -> all.getCount() > 3);
        for (int i = 0; i < all.getCount(); i++) {
            // The installation is picked by its id, not by its position in the list.
            if (((Installation) all.getItemAtPosition(i)).id.equals("inst-2001")) all.performItemClick(null, i, i);
        }
        ShowInstallationDetailActivity installation = Journey.next(list, ShowInstallationDetailActivity.class);
        // The detail content becomes visible once the installation has loaded. The order-parts
        // action is used only after that.
        Backend.waitFor(() -> installation.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        ((Toolbar) installation.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.order_parts, 0);
        // Ordering parts from the installation lists that installation's units.
        EpartsSelectUnitModelActivity units = Journey.next(installation, EpartsSelectUnitModelActivity.class);
        Journey.click(units, "ODU-HP08");
        ExplodedModelActivity exploded = loaded(Journey.next(units, ExplodedModelActivity.class));
        tapPosition(exploded, "p-106", "1");
        exploded.findViewById(R.id.addToCartButton).performClick();
        shadowOf(exploded).clickMenuItem(R.id.badge);
        ShoppingCartActivity cart = Journey.next(exploded, ShoppingCartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.shoppingCartRecyclerView);

        Journey.click(row(rows, "Retrieve prices"), "Retrieve prices");
        // No e-parts account is stored in this test yet, so the first price request opens the
        // account dialog.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.epartsUserName)).setText("parts-installer");
        ((EditText) login.findViewById(R.id.epartsPassword)).setText("parts");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account is stored only after the login succeeds. The prices are then retrieved
        // again.
        Backend.waitFor(() -> SettingsService.getEpartsCredentials() != null);
        Journey.click(row(rows, "Retrieve prices"), "Retrieve prices");
        Backend.waitFor(() -> row(rows, "Send order") != null);
        ((Spinner) row(rows, "Fan motor").findViewById(R.id.cartListItemPriceAmountSpinner)).setSelection(3);
        // Spinner position 3 means an amount of 4. The amount is stored asynchronously, hence the
        // wait.
        Backend.waitFor(() -> new ShoppingCartService().getAddedItem("p-106").getAmount() == 4);
        // The reference is read before sending, so the confirmation title and the stored order can
        // be compared with it.
        String reference = new ShoppingCartService().getOrderReferenceForPurchase();
        Journey.click(row(rows, "Send order"), "Send order");

        OrderSentActivity sent = Journey.next(cart, OrderSentActivity.class);
        assertEquals("Your order " + reference + " has been sent", ((TextView) sent.findViewById(R.id.title)).getText().toString());
        // The first entry of the server's stored orders must be this order, with its installation
        // and lines.
        JsonObject stored = Backend.server().state.getAsJsonObject("eparts").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(reference, stored.get("orderReference").getAsString());
        assertEquals("inst-2001", stored.get("installationId").getAsString());
        // The order's lines are compared as exact JSON: one part with its amount.
        assertEquals("[{\"partId\":\"p-106\",\"amount\":4}]", stored.get("lines").toString());

        Journey.click(sent, "Back to e-parts");
        EpartsOverviewActivity hub = Journey.next(sent, EpartsOverviewActivity.class);
        LinearLayout orders = hub.findViewById(R.id.recentOrdersList);
        // The hub now lists two orders: the one in the reset data and the one just sent.
        Backend.waitFor(() -> orders.getChildCount() == 2);
        // The first row is the new order, as the detail below with Fan motor and amount 4
        // confirms.
        orders.getChildAt(0).performClick();
        OrderDetailActivity detail = Journey.next(hub, OrderDetailActivity.class);
        RecyclerView lines = detail.findViewById(R.id.shoppingCartRecyclerView);
        Backend.waitFor(() -> texts(lines).contains("Fan motor"));
        assertEquals(List.of("Fan motor", "5018430", "4"), texts(lines));
        assertEquals("Order number " + reference, detail.getTitle().toString());
    }

    /** The row of the cart list that shows the text, scrolled into view. */
    private static View row(RecyclerView rows, String text) {
        // Each position is scrolled into view and the looper is run, so its holder is bound before
        // it is searched. Returning null lets callers use this inside waitFor as a "not there yet"
        // check.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && find(holder.itemView, text) != null) return holder.itemView;
        }
        return null;
    }

    /** A finger swiping the row to the left, across the list. */
    private static void swipeLeft(RecyclerView rows, View row) {
        long start = SystemClock.uptimeMillis();
        // The touch runs along the vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes down 5 px from the list's right edge.
        rows.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, rows.getWidth() - 5, y, 0));
        for (int step = 1; step <= 10; step++) {
            // There are ten moves, 10 ms apart, each covering a tenth of the width less 10 px. For
            // a 500 px list, step 1 is at x = 495 - 49 = 446 and step 10 is at x = 5.
            float x = rows.getWidth() - 5 - step * (rows.getWidth() - 10) / 10f;
            rows.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 5 px from the left edge, 120 ms after going down.
        rows.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, 5, y, 0));
        // Two seconds of looper time let the swipe's animations and the work they post finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View find(View view, String text) {
        // Matches only a TextView whose whole text equals the given text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the rows of a part list, shown or scrolled away. */
    static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads adapter items instead of views, so rows scrolled out of sight are included
            // too.
            PartDetailContent row = (PartDetailContent) list.getItemAtPosition(i);
            for (String text : new String[]{row.getTextColumn1(), row.getTextColumn2(), row.getTextColumn3()}) {
                if (text != null) texts.add(text);
            }
        }
        return texts;
    }

    /** The texts shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews with text are collected. A visible TextView inside a hidden group
        // is still collected, because groups are walked whatever their visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
