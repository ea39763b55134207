/*
 * Passes JSON messages from a web page to a native delegate. postMessage uses Gson to parse each
 * message into a RequestForAssistanceSubscribeEvent. It looks up the eventName through
 * RequestForAssistanceSubscribeEventName.from and posts the matching delegate call to the main
 * looper. Names it does not recognise are only logged.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

import com.google.gson.Gson

class RequestForAssistanceSubscribeHandler(val delegate: RequestForAssistanceSubscribeDelegate) {

    private val TAG: String = "RFASubscribeHandler"

    @JavascriptInterface
    fun postMessage(json: String) {
        // Malformed JSON makes Gson throw here, before the message is logged.
        val subscribeEvent = Gson().fromJson(json, RequestForAssistanceSubscribeEvent::class.java)
        Log.d(TAG, "⚡️ got message: ${json}")

        // Delegate callbacks are dispatched on the main thread
        when (RequestForAssistanceSubscribeEventName from subscribeEvent.eventName) {
            RequestForAssistanceSubscribeEventName.IS_READY -> {
                Handler(Looper.getMainLooper()).post {
                    delegate.isReady(subscribeEvent)
                }
            }

            RequestForAssistanceSubscribeEventName.UPDATE -> {
                Handler(Looper.getMainLooper()).post {
                    delegate.update(subscribeEvent)
                }
            }

            RequestForAssistanceSubscribeEventName.DONE -> {
                Handler(Looper.getMainLooper()).post {
                    delegate.done(subscribeEvent)
                }
            }

            else -> Log.d(TAG, "Skipping unknown event ${subscribeEvent.eventName}")
        }
    }
}
