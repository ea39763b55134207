/*
 * Checks how PartDetailContent turns a cart item, or an order total, into the texts, action flag,
 * cart flag, amount and stock label of a row, for each row style. The item helper builds one item
 * with a fixed name, number and amount. It attaches a price object only when a price or a stock is
 * given, which separates "no price known" from "price never asked". Each test builds rows of
 * several styles from the same data and compares the outcome.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartPrice;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentStyle;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailOrderStatus;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartStock;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartSubstitute;

/** How a cart item becomes a row: its price text, the retrieve-price action, the substitute and the stock. */
@RunWith(RobolectricTestRunner.class)
public class PartDetailContentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A price object is attached whenever a price or a stock is given, so a null price with a
     * stock still yields a price object whose price is null.
     */
    private static ShoppingCartItem item(Float price, PartStock stock, PartDetailOrderStatus status) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setPartId("p1");
        item.setPartName("Fan motor");
        item.setPartNumber("FM-1");
        item.setAmount(2);
        item.setStock(stock);
        item.setStatus(status);
        if (price != null || stock != null) {
            EpartsPartPrice partPrice = new EpartsPartPrice();
            partPrice.setPrice(price);
            partPrice.setCurrency("EUR");
            item.setPrice(partPrice);
        }
        return item;
    }

    @Test
    public void priceRowShowsThePriceTheNoPriceTextOrTheRetrieveAction() {
        // Item with price 12.5 in stock and already added: it is shown as €12.50 with two
        // decimals, offers no action, is marked as added to the cart, keeps amount 2, and has an
        // in-stock label and image.
        PartDetailContent priced = new PartDetailContent(context, "p1", PartDetailContentStyle.CartListItemPrice,
                item(12.5f, PartStock.IN_STOCK, PartDetailOrderStatus.ADDED));
        assertEquals("€12.50", priced.getTextColumn3());
        assertFalse(priced.getHasAction());
        assertTrue(priced.getAddedToCart());
        assertEquals(2, priced.getAmountValue());
        assertEquals("In stock", priced.getStockLabel());
        assertNotNull(priced.getStockImage());

        // A price object with no price, and unavailable stock: the row says "No price", offers no
        // action and is not marked as added to the cart.
        PartDetailContent noPrice = new PartDetailContent(context, "p1", PartDetailContentStyle.CartListItemPrice,
                item(null, PartStock.UNAVAILABLE, PartDetailOrderStatus.SHOWING_PRICE));
        assertEquals("No price", noPrice.getTextColumn3());
        assertFalse(noPrice.getHasAction());
        assertFalse(noPrice.getAddedToCart());
        assertEquals("Unavailable", noPrice.getStockLabel());

        // No price object at all under the no-price style: the third column becomes the "Retrieve
        // price" action, and there is no stock label.
        PartDetailContent notAsked = new PartDetailContent(context, "p1", PartDetailContentStyle.CartListItemNoPrice,
                item(null, null, PartDetailOrderStatus.NO_PRICE));
        assertEquals("Retrieve price", notAsked.getTextColumn3());
        assertTrue(notAsked.getHasAction());
        assertNull(notAsked.getStockLabel());
    }

    @Test
    public void substitutedRowShowsTheSubstituteAndKeepsTheOriginalNumber() {
        ShoppingCartItem substituted = item(20f, PartStock.LOW_STOCK, PartDetailOrderStatus.ADDED);
        // Attaches a substitute with its own id, name and number, next to the original part.
        substituted.setSubstitute(new ShoppingCartSubstitute("p2", "Fan motor v2", "FM-2"));

        // The substituted style shows the substitute's name and number in the first two columns
        // and keeps the original number in the fourth column.
        PartDetailContent row = new PartDetailContent(context, "p1", PartDetailContentStyle.CartListItemSubstituted, substituted);
        assertEquals("Fan motor v2", row.getTextColumn1());
        assertEquals("FM-2", row.getTextColumn2());
        assertEquals("FM-1", row.getTextColumn4());

        // The plain price style ignores the substitute: it shows the original name and has no
        // fourth column.
        PartDetailContent plain = new PartDetailContent(context, "p1", PartDetailContentStyle.CartListItemPrice, substituted);
        assertEquals("Fan motor", plain.getTextColumn1());
        assertNull(plain.getTextColumn4());
    }

    @Test
    public void totalRowFormatsThePriceOrSaysThereIsNone() {
        EpartsPartPrice total = new EpartsPartPrice();
        total.setPrice(3.5f);
        total.setCurrency("EUR");
        // A total of 3.5 in EUR is formatted as €3.50, the same way as a row price.
        assertEquals("€3.50", new PartDetailContent(context, PartDetailContentStyle.CartSendOrderTotalActions, total).getTextColumn3());

        total.setPrice(null);
        assertEquals("No price", new PartDetailContent(context, PartDetailContentStyle.CartSendOrderTotalActions, total).getTextColumn3());
        // The retrieve-and-send style given no total leaves the third column null, rather than
        // showing "No price".
        assertNull(new PartDetailContent(context, PartDetailContentStyle.CartRetrievePriceSendOrderActions, null).getTextColumn3());
    }
}
