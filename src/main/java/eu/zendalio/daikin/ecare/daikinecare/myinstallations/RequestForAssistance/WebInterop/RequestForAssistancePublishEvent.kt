/*
 * Bundles an event name with fixed channel and target strings, platform details, optional data and
 * a step whose route starts as null.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

class RequestForAssistancePublishEvent(val eventName: RequestForAssistancePublishEventName) {
    var channel = "requestForAssistance"
    var target = "div.zendalio"
    var platform: RequestForAssistancePublishEventPlatform = RequestForAssistancePublishEventPlatform()
    var data: RequestForAssistancePublishEventData? = null
    var step: RequestForAssistancePublishEventStep = RequestForAssistancePublishEventStep(null)
}
