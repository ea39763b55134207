/*
 * Receives the three subscribe events, one method for each, which
 * RequestForAssistanceSubscribeHandler calls on the main thread.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

interface RequestForAssistanceSubscribeDelegate {
    fun isReady(subscribeEvent: RequestForAssistanceSubscribeEvent)
    fun update(subscribeEvent: RequestForAssistanceSubscribeEvent)
    fun done(subscribeEvent: RequestForAssistanceSubscribeEvent)
}
