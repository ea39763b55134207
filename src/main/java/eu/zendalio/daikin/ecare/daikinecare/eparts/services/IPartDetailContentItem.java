package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

// Helper for changing content in list-items
public interface IPartDetailContentItem {
    /**
     * Called on every bind, so implementations must fully replace any earlier content.
     */
    void setContent(PartDetailContent content);

    void setShoppingCartListener(ShoppingCartInputListener listener);
}
