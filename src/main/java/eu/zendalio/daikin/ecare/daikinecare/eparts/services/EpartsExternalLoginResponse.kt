/*
 * Login result holding an optional success flag and an optional status string.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

class EpartsExternalLoginResponse(
	val success: Boolean?,
	val status: String?
) {
}
