/*
 * Serializable bundle of one control's configured values, which ControlResolver hands to a factory
 * and the factory passes to the new control's prepareControl.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

import java.io.Serializable;

public class ControlConfiguration implements Serializable {
    public String name;
    public String label;
    public String sectionTitle;
    public ControlSetting [] settings;
    public String popupText;
    public String popupType;
}
