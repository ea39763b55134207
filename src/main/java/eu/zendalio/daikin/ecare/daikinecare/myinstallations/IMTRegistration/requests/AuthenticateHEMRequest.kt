/*
 * Carries the email and password for the HEM sign-in body. fromCredentials only calls the
 * constructor, passing nulls through unchanged.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests

/**
 * Body of the HEM sign-in call (installer/auth); Gson writes the two fields by name. Missing
 * credentials stay null and are left out of the JSON.
 */
class AuthenticateHEMRequest(val email: String?, val password: String?) {

    companion object {
        fun fromCredentials(email: String?, password: String?): AuthenticateHEMRequest {
            return AuthenticateHEMRequest(email, password)
        }
    }
}
