package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * Application state to transfer between persisted settings and the app
 */
class ShoppingCartState {
    /**
     * Persisted as JSON through the settings; field names form the stored format.
     */
    var reference: String? = null
    var items: MutableList<ShoppingCartItem> = ArrayList()
    var installation: ShoppingCartRelatedInstallation? = null
}
