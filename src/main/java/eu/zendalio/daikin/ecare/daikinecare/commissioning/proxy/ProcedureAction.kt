/*
 * Wire names for the action field of commands sent to the web app.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

enum class ProcedureAction(val action: String) {
    ROUTE("route"),
    HIDDEN_STEPS("hiddenSteps"),
    LANGUAGE("language"),
    SHOW_MESSAGE("showMessage")
}
