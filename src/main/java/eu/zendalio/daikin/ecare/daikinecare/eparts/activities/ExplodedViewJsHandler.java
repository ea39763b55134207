/*
 * Bridges the exploded-view page to Java: the page posts a JSON message whose action selects one
 * ExplodedViewJsEvents callback, and openPart also receives the message's data.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

public class ExplodedViewJsHandler {

    private ExplodedViewJsEvents eventHandler;

    public ExplodedViewJsHandler(ExplodedViewJsEvents eventHandler) {
        this.eventHandler = eventHandler;
    }

    @JavascriptInterface
    public void postMessage(String message) {

        // Each message is parsed with a new Gson; a null payload, as from an empty message, is
        // logged and dropped.
        EpartsJsPayload payload = new Gson().fromJson(message, EpartsJsPayload.class);

        if (payload == null) {
            Log.e("JsHandler","received empty javascript payload");
            return;
        }

        switch (payload.getAction()) {
            case "openAllParts" : eventHandler.openAllParts(); break;
            case "hidePanel" : eventHandler.hidePanel(); break;
            case "ready" : eventHandler.ready(); break;
            case "openPart" : eventHandler.openPart(payload.getData()); break;
            // Unknown actions are logged and otherwise ignored.
            default: Log.e("JsHandler","received unknown javascript action '" + payload.getAction() + "'."); break;
        }
    }
}
