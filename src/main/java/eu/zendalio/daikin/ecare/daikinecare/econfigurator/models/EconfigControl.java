/*
 * Gson model of one control within a section. getConfiguration copies the control's display fields
 * and settings into a ControlConfiguration tagged with the enclosing section's title.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;

public class EconfigControl {
    public String name;
    public String label;
    public String type;
    @SerializedName("popup-type")
    public String popupType;
    @SerializedName("popup-text")
    public String popupText;
    public ControlSetting[] settings;

    public EconfigControl(){}

    public ControlConfiguration getConfiguration(String sectionTitle){
        ControlConfiguration config = new ControlConfiguration();
        config.sectionTitle = sectionTitle;
        config.name = name;
        config.label = label;
        config.popupType = popupType;
        config.popupText = popupText;
        // Only the array reference is copied, so changes made to settings through either object
        // show in both.
        config.settings = settings;
        return config;
    }

}
