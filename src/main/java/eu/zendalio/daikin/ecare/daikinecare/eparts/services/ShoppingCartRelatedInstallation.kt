package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * The installation the cart is ordered for; stored with the cart state.
 */
class ShoppingCartRelatedInstallation(
	var id: String?,
	var name: String?
)
