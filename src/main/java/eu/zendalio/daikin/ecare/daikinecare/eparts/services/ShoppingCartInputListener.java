package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

/**
 * Receives cart input from the list components; keys are item identifiers.
 */
public interface ShoppingCartInputListener {
    void removeFromBasket(String key);

    //Corresponds with toggling the check-marks in the list-view
    void toggleAddToBasket(String key, boolean addToBasket);

    //Representation of `Input` types, the actual "input" is to be handled by the ShoppingCartInputListener
    void changeAmount(String key, int amount);
    /**
     * Takes an item number, while the other methods take a key.
     */
    void retrievePrice(String itemNumber);
    void moreInfo(String key);

    //changeOrderReference
    void changeOrderRefernece(String reference);
}
