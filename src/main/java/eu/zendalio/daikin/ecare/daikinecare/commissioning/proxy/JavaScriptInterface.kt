/*
 * Receives JSON messages that the web app's JavaScript posts, maps their "action" string to a
 * ProcedureJavaScriptActions value and forwards it to the ProcedureCommandReceiver delegate.
 * WebView invokes JavaScript interface methods on a background thread, so each delegate call is
 * posted to a main-looper Handler. Parsing and field extraction happen before posting, so
 * malformed input throws on the calling thread rather than on the main thread.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.JsonParser
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.ProcedureJavaScriptActions.*

/**
 * Called from the JavaScript of the commissioning web app.
 */
class JavaScriptInterface(val delegate: ProcedureCommandReceiver) {

    private val TAG = "JsWrapper"

    @JavascriptInterface
    fun postMessage(json: String) {
        // Malformed JSON makes Gson throw here, before any dispatch.
        val jsonElement = JsonParser().parse(json)
        Log.d(TAG, "got message: $jsonElement")

        val jsonDict = jsonElement.asJsonObject
        // A missing "action" key yields null, and asString then throws.
        val jsAction = jsonDict["action"].asString
        // Returns null for unrecognized strings, which fall to the else branch.
        val postMessageAction = ProcedureJavaScriptActions.from(jsonDict["action"].asString)

        val handler = Handler(Looper.getMainLooper())
        when (postMessageAction) {
            COMPLETE_PROCEDURE -> {
                handler.post {
                    delegate.completeProcedure()
                }
            }
            HIDE_STEP_IN_PROCEDURE -> {
                // Expects a shape like {"action":"hideStepInProcedure","data":{"step":"x"}}; a
                // missing data or step throws before anything is posted.
                val step = jsonDict["data"].asJsonObject["step"].asString

                handler.post {
                    delegate.hideStepInProcedure(step)
                }
            }
            UNHIDE_STEP_IN_PROCEDURE -> {
                val step = jsonDict["data"].asJsonObject["step"].asString

                handler.post {
                    delegate.showStepInProcedure(step)
                }
            }
            READY -> {
                handler.post {
                    delegate.ready()
                }
            }
            DID_SHOW_OVERVIEW -> {
                handler.post {
                    delegate.didShowOverview()
                }
            }
            DID_START_PROCEDURE -> {
                handler.post {
                    delegate.didStartProcedure()
                }
            }
            else -> {
                // Unknown actions are only logged, never forwarded.
                Log.d(TAG, "skipping unknown procedure action $jsAction")
            }
        }
    }
}
