/*
 * Response model that carries a single nullable token string.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.responses

class AuthenticateHEMApiModel {

    var token: String? = null
}
