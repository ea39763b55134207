/*
 * Builds the "pumpspeedlimitationslider" control: a PumpSpeedLimitationSlider is created with the
 * root container, prepared from the configuration, and the prepared result is returned; subpage
 * layouts are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.PumpSpeedLimitationSlider;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class PumpSpeedLimitationSliderFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration,
                                      LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        PumpSpeedLimitationSlider slider = new PumpSpeedLimitationSlider(container);
        return slider.prepareControl(controlConfiguration);
    }
}
