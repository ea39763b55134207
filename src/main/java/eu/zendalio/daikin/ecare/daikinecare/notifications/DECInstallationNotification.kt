/*
 * Carries one installation notification with its username, installation id, nested details, code
 * and status, each of them nullable.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class DECInstallationNotification(
    val username: String?,
    val installationId: String?,
    val installationDetails: DECInstallationNotificationDetail?,
    val code: String?,
    val status: String?
)
