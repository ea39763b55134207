/*
 * Carries the nullable registration id sent when deregistering notifications.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class DeregisterNotificationsRequest(val registrationId: String?)
