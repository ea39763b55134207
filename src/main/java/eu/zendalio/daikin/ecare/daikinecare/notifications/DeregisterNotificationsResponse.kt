/*
 * Carries a nullable success flag, so a missing value stays distinct from false.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class DeregisterNotificationsResponse(val success: Boolean?)
