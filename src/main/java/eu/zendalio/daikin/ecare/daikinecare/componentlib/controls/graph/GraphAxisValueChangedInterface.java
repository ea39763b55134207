/*
 * Callback that receives a GraphAxis after that axis's values change.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public interface GraphAxisValueChangedInterface {
    void onValueChanged(GraphAxis updatedAxis);
}
