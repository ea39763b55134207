/*
 * Has the same nullable fields as DECInstallationNotificationDetail: name, postal code, key
 * account, end user and city.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class InstallationDetailNotification(
    val name: String?,
    val postalCode: String?,
    val keyAccount: String?,
    val endUser: String?,
    val city: String?
)
