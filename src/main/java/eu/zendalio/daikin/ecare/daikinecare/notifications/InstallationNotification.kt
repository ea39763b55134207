/*
 * Has the same fields as DECInstallationNotification, but its nested details use
 * InstallationDetailNotification.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class InstallationNotification(
    val username: String?,
    val installationId: String?,
    val installationDetails: InstallationDetailNotification?,
    val code: String?,
    val status: String?
)
