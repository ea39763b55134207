/*
 * Records where the assistance flow was opened from; HOMESCREEN makes isReady start the web flow
 * at describe-urgency.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities

enum class RequestForAssistanceEntryPoint {
    HOMESCREEN,
    INSTALLATION
}
