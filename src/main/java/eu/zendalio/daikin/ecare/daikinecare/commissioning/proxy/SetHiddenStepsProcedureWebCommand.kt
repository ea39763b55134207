/*
 * Sends action "hiddenSteps" with the step names as a JSON array.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

class SetHiddenStepsProcedureWebCommand(val steps: Array<String>) : BaseProcedureWebCommand(ProcedureAction.HIDDEN_STEPS)
