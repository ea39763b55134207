/*
 * Checks that each of the four cart-row components, once given content, shows the item's amount in
 * its spinner and reports a newly picked amount through the cart listener. Every component gets
 * the same listener and the same item with amount 2. The component's simple class name is used as
 * the content key, so each reported change names the row that sent it. Only changeAmount records
 * anything; the other listener methods are left empty.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemNoPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceSubstitutedComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceUnavailableComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentStyle;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartItem;

/** Every kind of cart row hands an amount chosen in its spinner to the cart screen. */
@RunWith(RobolectricTestRunner.class)
public class CartRowsTest {

    @Test
    public void everyCartRowReportsTheChosenAmount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> changes = new ArrayList<>();
        // Only the amount callback records a call, as key and amount, so the final list shows
        // which rows reported and in what order.
        ShoppingCartInputListener listener = new ShoppingCartInputListener() {
            public void removeFromBasket(String key) { }
            public void toggleAddToBasket(String key, boolean addToBasket) { }
            public void changeAmount(String key, int amount) { changes.add(key + ":" + amount); }
            public void retrievePrice(String itemNumber) { }
            public void moreInfo(String key) { }
            public void changeOrderRefernece(String reference) { }
        };
        ShoppingCartItem item = new ShoppingCartItem();
        item.setPartName("Fan motor");
        item.setPartNumber("FM-1");
        // Amount 2 must appear as spinner position 1, so the spinner positions count from amount
        // 1.
        item.setAmount(2);

        // Each entry pairs a row component with the id of its amount spinner; the no-price row has
        // its own spinner id, while the three priced rows share one.
        Object[][] rows = {
                {new CartListItemNoPriceComponent(activity), R.id.cartListItemNoPriceAmountSpinner},
                {new CartListItemPriceComponent(activity), R.id.cartListItemPriceAmountSpinner},
                {new CartListItemPriceSubstitutedComponent(activity), R.id.cartListItemPriceAmountSpinner},
                {new CartListItemPriceUnavailableComponent(activity), R.id.cartListItemPriceAmountSpinner},
        };
        for (Object[] row : rows) {
            IPartDetailContentItem component = (IPartDetailContentItem) row[0];
            // The class name is the content key, so each change reported names the row that sent
            // it.
            String id = component.getClass().getSimpleName();
            component.setShoppingCartListener(listener);
            // The listener is set before the content, so the row already has somewhere to report
            // to when its spinner is filled.
            component.setContent(new PartDetailContent(activity, id, PartDetailContentStyle.CartListItemPrice, item));

            // The components are views, so the spinner is looked up inside the row itself.
            Spinner spinner = ((android.view.View) component).findViewById((int) row[1]);
            assertEquals(1, spinner.getSelectedItemPosition());
            AdapterView.OnItemSelectedListener selection = spinner.getOnItemSelectedListener();
            // Calls the spinner's own selection listener directly with position 4; counting from
            // 1, that is amount 5, which every row must report.
            selection.onItemSelected(spinner, null, 4, 4);
        }
        assertEquals(List.of("CartListItemNoPriceComponent:5", "CartListItemPriceComponent:5",
                "CartListItemPriceSubstitutedComponent:5", "CartListItemPriceUnavailableComponent:5"), changes);
    }
}
