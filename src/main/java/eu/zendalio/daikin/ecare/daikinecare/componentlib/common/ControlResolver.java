/*
 * Turns a control name from configuration into a built control. The constructor registers one
 * factory per name in JsonControlName. initControl looks the name up, lets the factory build and
 * prepare the control, then attaches the root container. Unknown names produce null, so callers
 * must check the result.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.HashMap;
import java.util.LinkedList;

public class ControlResolver {



    /**
     * Keys are compared with equals, so names must match exactly, case included.
     */
    private HashMap<String, ControlFactory> mRegister = new HashMap<>();

    public ControlResolver() {
        mRegister.put(JsonControlName.SubpageLabel, new SubpageLabelFactory());
        mRegister.put(JsonControlName.SectionLabel, new SectionLabelFactory());
        mRegister.put(JsonControlName.RadioButtonGroup, new RadioButtonGroupFactory());
        mRegister.put(JsonControlName.SegmentGroup, new SegmentGroupFactory());
        mRegister.put(JsonControlName.SegmentGroupShackle, new SegmentGroupShackleFactory());
        mRegister.put(JsonControlName.DropDownGroup, new DropDownGroupFactory());
        mRegister.put(JsonControlName.GraphMinMaxOff, new GraphMinMaxOffFactory());
        mRegister.put(JsonControlName.GraphCoolingCurve, new GraphCoolingCurveFactory());
        mRegister.put(JsonControlName.GraphCoolingMinMaxOff, new GraphCoolingMinMaxOffFactory());
        mRegister.put(JsonControlName.GraphHeatingCurve, new GraphHeatingCurveFactory());
        mRegister.put(JsonControlName.GraphMinMax, new GraphMinMaxFactory());
        mRegister.put(JsonControlName.GraphMinMaxMiddle, new GraphMinMaxMiddleFactory());
        mRegister.put(JsonControlName.SliderGroup, new SliderGroupFactory());
        mRegister.put(JsonControlName.PumpSpeedLimitationSlider, new PumpSpeedLimitationSliderFactory());
    }

    /**
     * Passes null subpage layouts; of the factories here, only SectionLabelFactory reads them.
     */
    public LinearLayout initControl(String name, ControlConfiguration config, RootContainer container) {
        return initControl(name, config, null, container);
    }

    public LinearLayout initControl(String name, ControlConfiguration configuration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        ControlFactory factory = mRegister.get(name);

        if(null != factory) {
            ConfigurableControl control  = factory.create(configuration, subpageLayouts, container);

            // Set here for every control, whatever its factory did with the container.
            control.setRootContainer(container);

            return control;
        }

        // Reached for any unregistered name, e.g. "Slider" where "slider" is registered.
        return null;
    }
}
