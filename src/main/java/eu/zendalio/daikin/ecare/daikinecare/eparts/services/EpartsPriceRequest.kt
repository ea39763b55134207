package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * Price lookup for the given part ids, with the e-parts account credentials.
 */
class EpartsPriceRequest(
	var username: String?,
	var password: String?,
	var parts: List<String>?
)
