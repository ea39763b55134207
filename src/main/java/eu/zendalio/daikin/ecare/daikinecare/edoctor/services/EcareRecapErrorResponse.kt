/*
 * Response data pairing an optional id with an optional description.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.services

class EcareRecapErrorResponse(
    val id: String?,
    val description: String?
)
