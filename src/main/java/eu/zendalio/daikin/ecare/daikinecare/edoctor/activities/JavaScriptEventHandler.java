/*
 * Callbacks that JavaScriptInterface.postMessage chooses between, one per kind of message decoded
 * from page JSON.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

public interface JavaScriptEventHandler {
    void changeTopic(String topicId);

    void selectScope();

    void popToLastErrorContent();

    void openEparts(String modelRangeId, String partId);
}
