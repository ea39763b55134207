/*
 * Carries a nullable handle, while the platform field is set to "fcm" for every instance.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class RegisterNotificationsRequest(
    val handle: String?) {
    val platform: String? = "fcm"
}
