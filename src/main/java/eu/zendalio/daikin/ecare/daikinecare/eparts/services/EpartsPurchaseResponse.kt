/*
 * Purchase result with the order reference, an optional success flag and a status string.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

class EpartsPurchaseResponse(
	var orderReference: String?,
	var success: Boolean?,
	var status: String?
){
}
