/*
 * Sends action "route" with the route's string, e.g. OVERVIEW gives route "overview".
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

class RoutingProcedureWebCommand(private val procedureRoute: ProcedureRoute) : BaseProcedureWebCommand(ProcedureAction.ROUTE) {
    val route = procedureRoute.route
}
