/*
 * Builds the "slider" control: a SliderGroup is created with the root container and the value its
 * prepareControl returns is passed back; subpage layouts are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup.SliderGroup;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class SliderGroupFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        SliderGroup slider = new SliderGroup(container);
        return slider.prepareControl(controlConfiguration);
    }
}
