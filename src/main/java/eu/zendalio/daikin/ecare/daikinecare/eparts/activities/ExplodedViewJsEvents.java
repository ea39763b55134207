/*
 * Callbacks for the four actions the exploded-view page can post.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

public interface ExplodedViewJsEvents {
    void openAllParts();
    void openPart(EpartsJsPayloadData data);
    void hidePanel();
    void ready();
}
