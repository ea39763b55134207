/*
 * Web command that carries a message string and always passes ProcedureAction.SHOW_MESSAGE as its
 * action to BaseProcedureWebCommand.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.proxy

import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.BaseProcedureWebCommand
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.ProcedureAction

class ExplodedModelShowMessageCommand(val message: String) : BaseProcedureWebCommand(
    ProcedureAction.SHOW_MESSAGE
) {
}
