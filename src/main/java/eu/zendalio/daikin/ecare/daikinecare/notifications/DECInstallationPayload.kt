/*
 * Wraps a single nullable installation notification under its data field.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications

class DECInstallationPayload(val data: DECInstallationNotification?)
