/*
 * Callbacks for web app messages; JavaScriptInterface invokes each one on the main thread.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

interface ProcedureCommandReceiver {
    fun ready()

    fun didStartProcedure()

    fun completeProcedure()

    fun didShowOverview()

    fun hideStepInProcedure(step: String)

    fun showStepInProcedure(step: String)
}
