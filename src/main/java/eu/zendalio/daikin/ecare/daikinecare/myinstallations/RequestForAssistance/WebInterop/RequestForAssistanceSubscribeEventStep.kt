/*
 * Holds a route and a title, both null until they are set.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

class RequestForAssistanceSubscribeEventStep {
    var route: String? = null
    var title: String? = null
}
