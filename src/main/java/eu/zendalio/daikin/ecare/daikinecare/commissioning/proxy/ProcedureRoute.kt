/*
 * Route names that a RoutingProcedureWebCommand can send to the web app.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

enum class ProcedureRoute(val route: String) {
    INDEX("index"),
    OVERVIEW("overview"),
    STEP("step");
}
