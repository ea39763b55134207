/*
 * Gson model of a section within a sub-page, holding its title, popup details and controls.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;

public class EconfigSection {
    @SerializedName("title")
    public String label;
    @SerializedName("popup-type")
    public String popupType;
    public String name;
    @SerializedName("popup-text")
    public String popupText;
    public EconfigControl[] controls;

    public EconfigSection() {
    }

    /**
     * Treats a missing controls array the same as an empty one and returns false for both.
     */
    public boolean hasControls(){
        return controls != null && controls.length > 0;
    }

    /**
     * Fills the configuration from the section's own fields only; sectionTitle and settings stay
     * unset, unlike the control-level version.
     */
    public ControlConfiguration getConfiguration() {
        ControlConfiguration config = new ControlConfiguration();
        config.popupType = popupType;
        config.name = name;
        config.label = label;
        config.popupText = popupText;
        return config;
    }
}
