/*
 * Purchase request carrying credentials, the installation id, the parts to order and an order
 * reference, all optional and mutable.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

class EpartsPurchaseRequest(
	var username: String?,
	var password: String?,
	var installationId: String?,
	var parts: List<EpartsPurchaseItem>?,
	var orderReference: String?
) {
}
