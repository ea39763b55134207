/*
 * Maps action strings from web app messages to the callbacks that JavaScriptInterface dispatches.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

enum class ProcedureJavaScriptActions(val action: String) {
    COMPLETE_PROCEDURE("completeProcedure"),
    HIDE_STEP_IN_PROCEDURE("hideStepInProcedure"),
    UNHIDE_STEP_IN_PROCEDURE("unHideStepInProcedure"),
    READY("ready"),
    DID_SHOW_OVERVIEW("didShowOverview"),
    DID_START_PROCEDURE("didStartProcedure");

    companion object {
        /**
         * Exact, case-sensitive match that returns null when nothing matches, e.g.
         * "unhideStepInProcedure" misses "unHideStepInProcedure".
         */
        infix fun from(findValue: String): ProcedureJavaScriptActions? = ProcedureJavaScriptActions.values().find { it.action == findValue }
    }
}
