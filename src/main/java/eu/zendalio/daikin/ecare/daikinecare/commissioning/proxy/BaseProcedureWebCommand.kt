/*
 * Base for commands sent to the web app; its action field carries the ProcedureAction's wire
 * string.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

open class BaseProcedureWebCommand(val procedureAction: ProcedureAction) {
    val action = procedureAction.action
}
