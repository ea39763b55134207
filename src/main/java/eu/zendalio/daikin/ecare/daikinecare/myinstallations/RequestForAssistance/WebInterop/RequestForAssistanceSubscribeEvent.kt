/*
 * Two mutable nullable fields and a no-argument constructor, so a JSON reader can create it and
 * fill each field.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

/**
 * Incoming message from the web page, read by Gson from the JSON the page posts; fields the page
 * leaves out stay null.
 */
class RequestForAssistanceSubscribeEvent {
    var eventName: String? = null
    var step: RequestForAssistanceSubscribeEventStep? = null
}
