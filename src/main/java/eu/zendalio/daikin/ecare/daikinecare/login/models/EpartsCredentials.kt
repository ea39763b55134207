package eu.zendalio.daikin.ecare.daikinecare.login.models

/**
 * The user's account for ordering parts, kept apart from the login credentials.
 */
class EpartsCredentials(val username: String, val password: String)
