/*
 * Assigns settings to a three-line graph and then delegates to the base graph preparation. It
 * marks the graph as having a middle line. A name ending in "TemperatureEco" becomes the right
 * axis in green. "TemperatureComfort" becomes the upper left axis in blue, and "TemperatureReheat"
 * becomes the lower left axis in yellow. Other settings are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmaxmiddle;

import android.content.Context;
import android.util.AttributeSet;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphAxisControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphControl;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

public class GraphMinMaxMiddle extends GraphControl {
    public GraphMinMaxMiddle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraphMinMaxMiddle(Context context) {
        super(context);
    }

    public GraphMinMaxMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration prepareControl) {
        // Unlike the min/max graph, a missing configuration or settings array returns this. The
        // base preparation and the middle flag are both skipped.
        if(prepareControl == null)
            return this;

        if(prepareControl.settings == null)
            return this;

        // This is set before the loop, so it is true even when no setting matches any suffix.
        mGraph.middle = true;

        // Loop over all settings and
        // determine which to use for
        // which axis
        for(ControlSetting setting : prepareControl.settings){

            if(setting.name.endsWith("TemperatureEco")){

                mGraph.rightAxisSetting = new GraphAxisControlSetting(setting, R.color.colorGreen);
            } else {
                if (setting.name.endsWith("TemperatureComfort")) {

                    // Comfort goes to the upper left slot here, while the two-line graph puts it
                    // on the lower left. When several names share a suffix, the last match wins.
                    mGraph.leftAxisUpperSetting = new GraphAxisControlSetting(setting, R.color.colorDaikinBlue);
                } else if (setting.name.endsWith("TemperatureReheat")) {

                    mGraph.leftAxisLowerSetting = new GraphAxisControlSetting(setting, R.color.colorYellow);
                } else {
                    // Do nothing
                }
            }
        }

        // Axis fields are set before the base preparation is invoked.
        return super.prepareControl(prepareControl);
    }
}
