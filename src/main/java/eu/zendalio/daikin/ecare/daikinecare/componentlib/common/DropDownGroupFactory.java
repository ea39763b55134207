/*
 * Builds the control registered under "dropdown": a DropDownGroup is constructed with the root
 * container and filled from the configuration by prepareControl, and whatever that returns is
 * handed back; subpage layouts are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.dropdowngroup.DropDownGroup;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class DropDownGroupFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        DropDownGroup readButtonGroup = new DropDownGroup(container);
        return readButtonGroup.prepareControl(controlConfiguration);
    }
}
