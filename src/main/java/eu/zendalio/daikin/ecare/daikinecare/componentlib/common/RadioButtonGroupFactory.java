/*
 * Builds the "radiobutton" control by constructing a RadioButtonGroup with the root container and
 * returning the result of its prepareControl; the subpage layouts are not used.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.radiobuttongroup.RadioButtonGroup;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class RadioButtonGroupFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        RadioButtonGroup readButtonGroup = new RadioButtonGroup(container);
        return readButtonGroup.prepareControl(controlConfiguration);
    }
}
