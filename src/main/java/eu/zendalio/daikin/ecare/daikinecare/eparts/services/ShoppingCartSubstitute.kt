package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * The part that replaces a cart item's part: its part id, name and number.
 */
class ShoppingCartSubstitute(
	var id: String?,
	var name: String?,
	var number: String?
)
