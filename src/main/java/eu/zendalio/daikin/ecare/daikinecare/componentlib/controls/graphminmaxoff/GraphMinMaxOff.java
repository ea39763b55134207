/*
 * Runs the base graph preparation first, then assigns settings to axes on the view whose id is
 * R.id.graph. A name ending in "TemperatureEco" maps to the right axis in green.
 * "TemperatureComfort" maps to the lower left axis in blue, and "TemperatureOff" maps to the top
 * axis in the section header colour. Because the axes are set after the base call, their order is
 * reversed compared with the sibling graph controls.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmaxoff;

import android.content.Context;
import android.util.AttributeSet;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.Graph;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphAxisControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphControl;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

public class GraphMinMaxOff extends GraphControl {

    public GraphMinMaxOff(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraphMinMaxOff(Context context) {
        super(context);
    }

    public GraphMinMaxOff(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration prepareControl) {
        // This runs before any null check, so it receives the configuration exactly as passed.
        super.prepareControl(prepareControl);

        // Null or empty settings leave the graph as the base preparation set it.
        if (prepareControl.settings == null)
            return this;

        if (prepareControl.settings.length == 0)
            return this;

        // The Graph is looked up from the inflated view hierarchy rather than through the mGraph
        // field.
        Graph graph = (Graph)findViewById(R.id.graph);

        // Loop over all settings and
        // determine which to use for
        // which axis
        for(ControlSetting setting : prepareControl.settings){

            if(setting.name.endsWith("TemperatureEco")){

                graph.rightAxisSetting = new GraphAxisControlSetting(setting, R.color.colorGreen);
            } else {
                if (setting.name.endsWith("TemperatureComfort")) {

                    graph.leftAxisLowerSetting = new GraphAxisControlSetting(setting, R.color.colorDaikinBlue);
                } else {
                    if (setting.name.endsWith("TemperatureOff")) {

                        graph.topAxisSetting = new GraphAxisControlSetting(setting, R.color.colorSectionHeader);
                    } else {
                        // Do nothing
                    }
                }
            }
        }

        // Returns this whatever the base call returned.
        return this;
    }
}
