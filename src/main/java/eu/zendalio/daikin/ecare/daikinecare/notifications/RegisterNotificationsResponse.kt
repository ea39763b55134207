/*
 * Holds the nullable registration id, the same field that the deregister request carries.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class RegisterNotificationsResponse(val registrationId: String?)
