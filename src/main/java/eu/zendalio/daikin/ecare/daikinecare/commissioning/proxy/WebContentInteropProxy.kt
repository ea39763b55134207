/*
 * Serializes a command with Gson and delivers it to the page as a DOM event.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy

import android.util.Log
import android.webkit.WebView
import com.google.gson.Gson

/**
 * Used for sending commands to JavaScript running in the commissioning procedure web app.
 */
class WebContentInteropProxy {
    private val TAG = "JsProxy"

    val appEventName = "appevent"

    fun <T : BaseProcedureWebCommand> send(webView: WebView, data: T) {
        Log.d(TAG, "⚡️ sending procedure command: " + data.action)
        val json = Gson().toJson(data)
        // The JSON is inlined as an object literal, so document listeners for 'appevent' read the
        // command from ev.data.
        val js = "var ev = new Event('$appEventName'); ev.data = $json; document.dispatchEvent(ev);"
        Log.v(TAG, "⚡️ procedure command: $js")
        // Runs asynchronously on the page; the callback only logs the script's result.
        webView.evaluateJavascript(js) { response -> Log.d(TAG, "command response: $response") }
    }
}
