/*
 * Pairs two nullable Double values, actual and display, set together by its constructor.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public class ControlSettingStep {
    public Double actual;
    public Double display;

    public ControlSettingStep(Double actual, Double display) {
        this.actual = actual;
        this.display = display;
    }
}
