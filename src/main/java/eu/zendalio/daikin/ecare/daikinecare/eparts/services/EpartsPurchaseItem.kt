package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * One ordered part: its id and how many of it.
 */
class EpartsPurchaseItem(
	var partId: String?,
	var amount: Int?
)
