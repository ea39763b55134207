/*
 * Serializable Gson model of one setting of a control: the allowed values, the selected one, and
 * optional numeric range and step data.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ControlSetting implements Serializable {
    @SerializedName("possible-values")
    public ControlSettingPossibleValue[] possibleValues;
    @SerializedName("selected-value")
    public String selectedValue;
    /**
     * Boxed Floats, so an absent JSON key leaves null rather than zero.
     */
    @SerializedName("min-value")
    public Float minimumValue;
    @SerializedName("max-value")
    public Float maximumValue;
    @SerializedName("actual-step")
    public Float actualStep;
    @SerializedName("display-step")
    public Float displayStep;
    public String name;
    public String suffix;

    public ControlSetting() {}

    /**
     * Linear search that compares each option's value string to the selected value; returns the
     * first match, or null if none matches.
     */
    public ControlSettingPossibleValue findPossibleValueForSelectedValue(){
        for(ControlSettingPossibleValue possibleValue : possibleValues)
            if(possibleValue.value.equals(selectedValue))
                return possibleValue;
        return null;
    }
}
