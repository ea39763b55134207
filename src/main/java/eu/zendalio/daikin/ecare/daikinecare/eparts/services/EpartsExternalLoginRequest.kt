package eu.zendalio.daikin.ecare.daikinecare.eparts.services

/**
 * Body of the e-parts account login; the same field names as the purchase request.
 */
class EpartsExternalLoginRequest(
	var username: String?,
	var password: String?
)
