/*
 * Maps a graph configuration's settings onto axes, then hands the configuration to the base graph
 * preparation. A setting whose name ends in "TemperatureEco" becomes the right axis, drawn in
 * green. One ending in "TemperatureComfort" becomes the lower left axis, drawn in blue. Any other
 * setting is ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmax;

import android.content.Context;
import android.util.AttributeSet;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphAxisControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphControl;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

public class GraphMinMax extends GraphControl {
    public GraphMinMax(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraphMinMax(Context context) {
        super(context);
    }

    public GraphMinMax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration prepareControl) {
        // A null configuration or null settings array returns null, not this control, and the base
        // preparation is skipped.
        if(prepareControl == null)
            return null;

        if(prepareControl.settings == null)
            return null;

        // Loop over all settings and
        // determine which to use for
        // which axis
        for(ControlSetting setting : prepareControl.settings){

            // Matching is on the name suffix only, so if several settings share a suffix, the last
            // one in the array owns the axis.
            if(setting.name.endsWith("TemperatureEco")){

                mGraph.rightAxisSetting = new GraphAxisControlSetting(setting, R.color.colorGreen);
            } else {
                if (setting.name.endsWith("TemperatureComfort")) {

                    mGraph.leftAxisLowerSetting = new GraphAxisControlSetting(setting, R.color.colorDaikinBlue);
                } else {
                    // Do nothing
                }
            }
        }

        // Both axis fields are assigned on mGraph before the base preparation runs. A suffix that
        // never occurs leaves its axis field as it was.
        return super.prepareControl(prepareControl);
    }
}
