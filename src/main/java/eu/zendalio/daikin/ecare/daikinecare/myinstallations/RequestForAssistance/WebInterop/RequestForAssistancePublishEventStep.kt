/*
 * Holds the route sent with an event, or null when there is none.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

class RequestForAssistancePublishEventStep(val route: String?)
