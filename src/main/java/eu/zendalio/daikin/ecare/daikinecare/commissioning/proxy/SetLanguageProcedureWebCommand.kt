/*
 * Sends action "language" with a locale string for the web app.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

class SetLanguageProcedureWebCommand(val locale: String) : BaseProcedureWebCommand(ProcedureAction.LANGUAGE)
