/*
 * Receives JSON strings from page script through postMessage, decodes them with Gson into
 * EdoctorChangeTopicArgs, and calls at most one matching JavaScriptEventHandler method.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

public class JavaScriptInterface {
    private JavaScriptEventHandler eventHandler;

    JavaScriptInterface(JavaScriptEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @JavascriptInterface
    public void postMessage(String jsonstring) {
        Gson gson = new Gson();


        EdoctorChangeTopicArgs result = gson.fromJson(jsonstring, EdoctorChangeTopicArgs.class);
        // A non-empty topicId takes precedence over action, so {topicId:'x', action:'selectScope'}
        // calls only changeTopic('x'). With no topicId, an action other than the three listed
        // makes no call.
        if (result.topicId != null && !result.topicId.equals("")) {
            this.eventHandler.changeTopic(result.topicId);
        } else if (result.action == EdoctorChangeTopicAction.selectScope) {
            this.eventHandler.selectScope();
        } else if (result.action == EdoctorChangeTopicAction.popToLastErrorContent) {
            this.eventHandler.popToLastErrorContent();
        } else if (result.action == EdoctorChangeTopicAction.openEparts) {
            this.eventHandler.openEparts(result.modelRangeId, result.partId);
        }
    }
}
