package eu.zendalio.daikin.ecare.daikinecare.webinterop

import android.util.Log
import android.webkit.WebView
import com.google.gson.Gson
import eu.zendalio.daikin.ecare.daikinecare.general.getTAG

/**
 * Stateless; a new Gson instance is built per publish call.
 */
class WebInteropEventPublisher {

    fun publish(webView: WebView, data: Any) {
        // Wrap the serialized data in a "publish" CustomEvent and dispatch it on the page's window
        val script = "var ev = new CustomEvent(\"publish\", { \"detail\": ${Gson().toJson(data)} }); window.dispatchEvent(ev);"

        Log.v(getTAG(this), "⚡️ procedure command: $script")
        // Gson output is spliced in as a JavaScript object literal, so detail receives the parsed
        // structure, not a string; the callback gets the script's last value, usually "null".
        webView.evaluateJavascript(script) { res ->
            Log.d(getTAG(this), "command response: $res")
        }
    }
}
