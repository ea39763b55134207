/*
 * Copies from a ControlSetting the name, range, selected value, suffix, steps and possible values,
 * adding a caller-chosen colour, into a Serializable holder that GraphAxis reads when it
 * initialises. All fields are public and can be changed after construction.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import java.io.Serializable;

public class GraphAxisControlSetting implements Serializable {
    public String name;
    public Float minimumValue;
    public Float maximumValue;
    public String selectedValue;
    public String suffix;
    public Float displayStep;
    public Float actualStep;
    public ControlSettingPossibleValue[] possibleValues;
    /**
     * GraphAxis copies this into its text-colour fields, and Graph passes those through
     * Resource.getColor before painting.
     */
    public int color;

    public GraphAxisControlSetting(ControlSetting setting, int color) {
        this.name = setting.name;
        this.displayStep = setting.displayStep;
        this.actualStep = setting.actualStep;
        this.suffix = setting.suffix;
        this.selectedValue = setting.selectedValue;
        this.minimumValue = setting.minimumValue;
        this.maximumValue = setting.maximumValue;
        this.possibleValues = setting.possibleValues;
        this.color = color;
    }
}
