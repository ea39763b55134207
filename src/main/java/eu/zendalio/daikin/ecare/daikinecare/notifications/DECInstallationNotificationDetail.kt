/*
 * Holds an installation's name, postal code, key account, end user and city, all nullable.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class DECInstallationNotificationDetail(
    val name: String?,
    val postalCode: String?,
    val keyAccount: String?,
    val endUser: String?,
    val city: String?
)
