/*
 * Declares the cart operations for e-parts orders: reloading from storage, an order reference, an
 * optional attached installation given by model id and number, per-part amounts, prices and
 * substitute prices, and mapping of cart and order data into PartDetailContent rows for pages and
 * lists. Parts in the cart are addressed by String ids throughout.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import android.content.Context;

import java.util.List;

/**
 * Maintains the shopping cart for the current orders.
 * Features:
 *  - Can be reloaded from storage
 *  - Supports 'installation' context
 *  - Supports part-pricing
 *  - Provide Order references
 */
public interface EpartsCart {
    void reload();

    void setOrderReference(String reference);

    String createOrderReference();
    String getOrderReferenceForPurchase();
    EpartsPartPrice getTotalAddedAmount();

    //Installation
    void attachInstallation(String modelId, String modelNumber);
    void clearInstallation();
    boolean getCartAllowsPurchaseFeatures();
    ShoppingCartRelatedInstallation getInstallation();
    boolean allowsShoppingCartFeatures(EpartsPartDetail part);

    ShoppingCartItem getAddedItem(String forId);
    List<PartDetailContent> orderDetailToContent(EpartsOrderDetail order);

    //Content=>Page/List mappings
    PartDetailContent getAndKeepPartDetailStatus(Context context, EpartsPartDetail source);
    List<PartDetailContent> getAddedParts(Context context);
    List<ShoppingCartItem> getAddedItemsForPurchase();

    //Basket methods
    void addToBasket(String forId);
    void removeFromBasket(String key);
    void forgetPartSubstitute(String forId);
    void setPartAmount(String forId, int amount);
    /**
     * The price and the amount chosen with it travel together in one call, while setPartAmount
     * changes the amount alone.
     */
    void setPartPricing(String forId, EpartsPartPrice price, int selectedAmount);
    void setPartSubstitutePricing(String forId, PartItemSubstitute price);
    void clearTransientState();
    void empty();
    void reloadFromStorage();
    int totalNumberOfItems();
}
