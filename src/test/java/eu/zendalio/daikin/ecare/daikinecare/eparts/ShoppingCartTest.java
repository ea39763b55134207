/*
 * Checks the shopping cart and the price and order flow on top of it, under Robolectric. Each test
 * builds a cart with cartWith, which registers each part's detail and then adds it. The test then
 * drives ShoppingCartService directly, or through PartBasketPricingSubstitutions. That class holds
 * the cart screen's listener and the cart only through weak references. Two tests use a fake
 * e-parts service that fails on any call, to prove no request is made. The last two tests sign in
 * against Backend and wait for the listener's callback to come back on another thread. A new
 * ShoppingCartService is used to read back what an earlier instance stored.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartDetail;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartPrice;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsService;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartBasketPricingSubstitutions;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentStyle;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailOrderStatus;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartItemPrice;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartItemSubstitute;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartItemSubstitutePrice;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartPricingBasketManagerListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartStock;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartService;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.EpartsCredentials;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

/** The cart's rules: what is counted and priced, how items toggle and show, what a price answer does to an item. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {
    /**
     * The Robolectric application context, which the cart needs to keep a part's detail status and
     * to build its rows.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A minimal part with a readable name; an empty or null partNumber is how a part without a
     * number is made.
     */
    private static EpartsPartDetail part(String id, String partNumber) {
        EpartsPartDetail part = new EpartsPartDetail();
        part.id = id;
        part.name = "Part " + id;
        part.partNumber = partNumber;
        return part;
    }

    /**
     * Every price is in EUR, so totals and answers always share one currency; a null value makes
     * an item that has no price.
     */
    private static EpartsPartPrice price(Float value) {
        EpartsPartPrice price = new EpartsPartPrice();
        price.setPrice(value);
        price.setCurrency("EUR");
        return price;
    }

    /** A cart holding the given parts, each added to the basket. */
    private ShoppingCartService cartWith(String... ids) {
        ShoppingCartService cart = new ShoppingCartService();
        for (String id : ids) {
            // The detail must be kept before addToBasket, since adding works on a part the cart
            // already knows.
            cart.getAndKeepPartDetailStatus(context, part(id, "N-" + id));
            // A part added once is in the basket; adding the same id again takes it out, as the
            // next test shows.
            cart.addToBasket(id);
        }
        return cart;
    }

    @Test
    public void totalCountsEveryPricedItemTimesItsAmountAndNeedsAPriceForEach() {
        ShoppingCartService cart = cartWith("a", "b");
        // Both items are added but neither has a price yet, so no total can be formed.
        assertNull(cart.getTotalAddedAmount());

        cart.setPartPricing("a", price(3.5f), PartStock.IN_STOCK.getStatus());
        cart.setPartAmount("a", 2);
        // Item a now has a price and an amount of 2, but b still has no price, so the total stays
        // null.
        assertNull(cart.getTotalAddedAmount());

        cart.setPartPricing("b", price(10f), PartStock.LOW_STOCK.getStatus());
        // With both priced, the total is 3.5 × 2 + 10 × 1 = 17, in the items' shared currency;
        // stock level plays no part.
        EpartsPartPrice total = cart.getTotalAddedAmount();
        assertEquals(17f, total.getPrice(), 0.001f);
        assertEquals("EUR", total.getCurrency());

        // Giving b a null price takes the total back to null, and an empty cart has no total
        // either.
        cart.setPartPricing("b", price(null), PartStock.IN_STOCK.getStatus());
        assertNull(cart.getTotalAddedAmount());
        cart.empty();
        assertNull(cart.getTotalAddedAmount());
    }

    @Test
    public void addingTogglesAndOnlyAddedItemsStayOrCount() {
        ShoppingCartService cart = cartWith("a", "b");
        // Part c is known but never added, so it counts toward nothing.
        cart.getAndKeepPartDetailStatus(context, part("c", "N-c"));
        // Only added items count: a and b give 2, and c is left out.
        assertEquals(2, cart.totalNumberOfItems());

        cart.setPartPricing("a", price(1f), PartStock.IN_STOCK.getStatus());
        // Adding an item that is already added toggles it back out. The status it falls back to
        // depends on the pricing: a had a price, so it shows SHOWING_PRICE, while b had none and
        // shows NO_PRICE. Neither counts any more.
        cart.addToBasket("a");
        cart.addToBasket("b");
        assertEquals(PartDetailOrderStatus.SHOWING_PRICE, cart.getAddedItem("a").getStatus());
        assertEquals(PartDetailOrderStatus.NO_PRICE, cart.getAddedItem("b").getStatus());
        assertEquals(0, cart.totalNumberOfItems());

        // b is toggled back in before clearing, so it is the only added item left.
        cart.addToBasket("b");
        // clearTransientState forgets every item that is not added: a (toggled out) and c (never
        // added) are gone, and b keeps ADDED.
        cart.clearTransientState();
        assertNull(cart.getAddedItem("a"));
        assertNull(cart.getAddedItem("c"));
        assertEquals(PartDetailOrderStatus.ADDED, cart.getAddedItem("b").getStatus());
    }

    @Test
    public void cartRowsTakeTheirStyleFromTheItemAndUnavailableWins() {
        ShoppingCartService cart = cartWith("none", "priced", "substituted", "gone");
        cart.setPartPricing("priced", price(2f), PartStock.IN_STOCK.getStatus());
        PartItemSubstitute substitute = substitute("new", 4f, null);
        // A substitute whose stock is null still counts as an orderable substitute and gets the
        // Substituted style.
        cart.setPartSubstitutePricing("substituted", substitute);
        // A substitute with UNAVAILABLE stock makes the whole item unavailable, and that style
        // wins over Substituted.
        cart.setPartSubstitutePricing("gone", substitute("newer", 4f, PartStock.UNAVAILABLE.getStatus()));

        List<PartDetailContentStyle> styles = new ArrayList<>();
        // Rows come out in the order the parts were added, so the expected list lines up with
        // cartWith's arguments.
        for (PartDetailContent row : cart.getAddedParts(context)) styles.add(row.getStyle());
        assertEquals(List.of(PartDetailContentStyle.CartListItemNoPrice, PartDetailContentStyle.CartListItemPrice,
                PartDetailContentStyle.CartListItemSubstituted, PartDetailContentStyle.CartListItemUnavailable), styles);

        // The unavailable item is never ordered; the substituted one is ordered as its substitute.
        List<String> ordered = new ArrayList<>();
        for (ShoppingCartItem item : cart.getAddedItemsForPurchase()) ordered.add(item.getPartId());
        // Only "gone" is left out of the purchase list; the order of the rest is kept.
        assertEquals(List.of("none", "priced", "substituted"), ordered);
        assertEquals("new", cart.getAddedItem("substituted").getSubstitute().getId());
    }

    @Test
    public void partsWithoutANumberOrUnavailableGetNoCartFeatures() {
        ShoppingCartService cart = cartWith("a");
        // A known, available part with a number gets cart features, and so does a part the cart
        // has never seen.
        assertTrue(cart.allowsShoppingCartFeatures(part("a", "N-a")));
        assertTrue(cart.allowsShoppingCartFeatures(part("unknown", "N-u")));
        // A part number that is empty or null shuts the features off, whatever the part's stock.
        assertFalse(cart.allowsShoppingCartFeatures(part("b", "")));
        assertFalse(cart.allowsShoppingCartFeatures(part("b", null)));
        assertTrue(cart.getCartAllowsPurchaseFeatures());

        // Once the cart's item a is UNAVAILABLE, the part loses its cart features and so does the
        // whole cart.
        cart.setPartPricing("a", price(null), PartStock.UNAVAILABLE.getStatus());
        assertFalse(cart.allowsShoppingCartFeatures(part("a", "N-a")));
        assertFalse(cart.getCartAllowsPurchaseFeatures());
    }

    @Test
    public void cartAndReferenceAreStoredForTheNextScreen() {
        ShoppingCartService cart = cartWith("a");
        // A new reference is five upper-case letters or digits; the reference itself is in the
        // assertion message if the pattern fails.
        String reference = cart.createOrderReference();
        assertTrue(reference, reference.matches("[A-Z0-9]{5}"));
        // Setting the reference stores it together with the cart, and the next instance reads both
        // back.
        cart.setOrderReference(reference);

        // A fresh instance with no parts of its own still sees item a as ADDED, read from what the
        // first instance stored.
        ShoppingCartService nextScreen = new ShoppingCartService();
        assertEquals(PartDetailOrderStatus.ADDED, nextScreen.getAddedItem("a").getStatus());
        // With a reference stored, createOrderReference returns it instead of making a new one.
        // The purchase form puts "e-Care " in front of it.
        assertEquals(reference, nextScreen.createOrderReference());
        assertEquals("e-Care " + reference, nextScreen.getOrderReferenceForPurchase());

        // The stored cart is emptied through the second instance. The first instance only sees
        // this after reload, and then makes a new reference, since the old one was cleared too.
        nextScreen.empty();
        cart.reload();
        assertEquals(0, cart.totalNumberOfItems());
        assertTrue(cart.createOrderReference().matches("[A-Z0-9]{5}"));
    }

    /**
     * The stock is an Integer so a test can leave it null, which the cart reads as in stock.
     */
    private static PartItemSubstitute substitute(String id, Float price, Integer stock) {
        PartItemSubstitute substitute = new PartItemSubstitute();
        substitute.name = "Substitute " + id;
        substitute.number = "N-" + id;
        substitute.part = new PartItemSubstitutePrice();
        substitute.part.partId = id;
        substitute.part.price = price;
        substitute.part.currency = "EUR";
        substitute.part.stock = stock;
        return substitute;
    }

    @Test
    public void aPriceAnswerGivesThePartItsPriceOrItsSubstitutesPriceAndStock() {
        ShoppingCartService cart = cartWith("a", "b");
        // The listener reference holds null, so there is no screen to call back. The fake service
        // fails the test if a request is made; handlePriceUpdateForPart must work on the cart
        // alone.
        PartBasketPricingSubstitutions pricing = new PartBasketPricingSubstitutions(
                new WeakReference<>(null), new WeakReference<>(cart), unusedService());

        // A null answer means the part had no price: the item becomes UNAVAILABLE with no price.
        pricing.handlePriceUpdateForPart("a", null);
        assertEquals(PartStock.UNAVAILABLE, cart.getAddedItem("a").getStock());
        assertFalse(cart.getAddedItem("a").getHasPrice());

        PartItemPrice answer = new PartItemPrice();
        answer.partId = "b";
        answer.price = 7f;
        answer.currency = "EUR";
        answer.stock = PartStock.OUT_OF_STOCK.getStatus();
        // When the answer has a substitute, the substitute decides. Its price 9 replaces the
        // part's 7, and its null stock reads as IN_STOCK, so the part's OUT_OF_STOCK is ignored.
        answer.substitute = substitute("c", 9f, null);
        pricing.handlePriceUpdateForPart("b", answer);
        ShoppingCartItem item = cart.getAddedItem("b");
        assertEquals(9f, item.getPrice().getPrice(), 0.001f);
        assertEquals(PartStock.IN_STOCK, item.getStock());
        assertEquals("c", item.getSubstitute().getId());

        // The same answer is sent again without its substitute. The item goes back to the part's
        // own price 7 and stock, and the substitute is dropped.
        answer.substitute = null;
        pricing.handlePriceUpdateForPart("b", answer);
        assertEquals(7f, item.getPrice().getPrice(), 0.001f);
        assertEquals(PartStock.OUT_OF_STOCK, item.getStock());
        assertFalse(item.getHasSubstitute());
    }

    @Test
    public void withoutEpartsCredentialsThePriceIsNotAskedButTheCredentialsAre() {
        List<String> calls = new ArrayList<>();
        // No e-parts credentials are set here, so every action should stop at asking for them.
        PartPricingBasketManagerListener listener = recorder(calls);
        ShoppingCartService cart = cartWith("a");
        PartBasketPricingSubstitutions pricing = new PartBasketPricingSubstitutions(
                new WeakReference<>(listener), new WeakReference<>(cart), unusedService());

        // Each of the three actions calls askCredentials once and makes no request, since the fake
        // service would throw. The cart keeps its item.
        pricing.applyPrice("a");
        pricing.applyPriceAll();
        pricing.sendOrderToEpartsAccount();
        assertEquals(List.of("askCredentials", "askCredentials", "askCredentials"), calls);
        assertEquals(1, cart.totalNumberOfItems());
    }

    @Test
    public void aRefusedOrderIsReportedAndKeepsTheCart() throws Exception {
        // Signed in, with a part in the cart that the catalogue no longer knows: the stand-in answers 404.
        Backend.fresh();
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
        SettingsService.setEpartsCredentials(new EpartsCredentials("parts-installer", "parts"));
        List<String> calls = new ArrayList<>();
        PartPricingBasketManagerListener listener = recorder(calls);
        ShoppingCartService cart = cartWith("p-gone");
        // A known reference is set, so the order is sent with it rather than with a generated one.
        cart.setOrderReference("AB123");
        new PartBasketPricingSubstitutions(new WeakReference<>(listener), new WeakReference<>(cart), ApiProvider.epartsService())
                .sendOrderToEpartsAccount();

        // The answer arrives on another thread, so the test waits until the listener has noted a
        // call.
        Backend.waitFor(() -> !calls.isEmpty());
        // The pricing object holds the listener only weakly. The fence keeps it strongly reachable
        // until here, so it can't be collected and its callback lost before the wait ends.
        Reference.reachabilityFence(listener);
        // The refusal arrives as errorPlacingOrder with a null status. No successOrderPlaced call
        // follows.
        assertEquals(List.of("errorPlacingOrder null"), calls);
        // A new instance still finds p-gone as ADDED, so a refused order leaves the stored cart as
        // it was.
        assertEquals(PartDetailOrderStatus.ADDED, new ShoppingCartService().getAddedItem("p-gone").getStatus());
    }

    @Test
    public void aRefusedPriceRequestIsReportedAndKeepsTheItemsStock() throws Exception {
        // The e-care password was changed elsewhere: the session cannot be renewed and the price request gets 401.
        Backend.fresh();
        // The stored e-care password differs from the one used at the first sign-in, which is what
        // makes the session renewal fail in this case.
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "changed"));
        SettingsService.setEpartsCredentials(new EpartsCredentials("parts-installer", "parts"));
        List<String> calls = new ArrayList<>();
        PartPricingBasketManagerListener listener = recorder(calls);
        ShoppingCartService cart = cartWith("p-101");
        // The item is priced and IN_STOCK before the request, so the last assertion can see that
        // the failure left it unchanged.
        cart.setPartPricing("p-101", price(182.5f), PartStock.IN_STOCK.getStatus());
        new PartBasketPricingSubstitutions(new WeakReference<>(listener), new WeakReference<>(cart), ApiProvider.epartsService())
                .applyPrice("p-101");

        Backend.waitFor(() -> !calls.isEmpty());
        Reference.reachabilityFence(listener);
        // The refused request is reported once, as errorGettingPrice with a null status, and
        // nothing else is called.
        assertEquals(List.of("errorGettingPrice null"), calls);
        assertEquals(PartStock.IN_STOCK, cart.getAddedItem("p-101").getStock());
    }

    /** A cart screen that notes each call it gets. */
    private static PartPricingBasketManagerListener recorder(List<String> calls) {
        // Each callback adds its name to the list, and the two error callbacks add their status
        // too. The tests then compare the whole list, so extra or missing calls show up.
        return new PartPricingBasketManagerListener() {
            public void askCredentials() { calls.add("askCredentials"); }
            public void success() { calls.add("success"); }
            public void errorGettingPrice(String status) { calls.add("errorGettingPrice " + status); }
            public void successOrderPlaced(String reference) { calls.add("successOrderPlaced"); }
            public void errorPlacingOrder(String status) { calls.add("errorPlacingOrder " + status); }
        };
    }

    /** An e-parts service that fails the test when it is called. */
    private static EpartsService unusedService() {
        // Every method of the proxy goes to the handler, which throws. That includes toString,
        // equals and hashCode, so even printing the service fails the test.
        return (EpartsService) Proxy.newProxyInstance(EpartsService.class.getClassLoader(), new Class<?>[]{EpartsService.class},
                (proxy, method, args) -> { throw new AssertionError("no request expected: " + method.getName()); });
    }
}
