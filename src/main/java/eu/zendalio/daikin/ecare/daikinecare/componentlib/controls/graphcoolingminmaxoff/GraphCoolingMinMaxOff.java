/*
 * Configures a cooling graph with three set points: prepareControl maps the settings ending in
 * TemperatureEco, TemperatureComfort and TemperatureOff to the right, lower-left and top axes of
 * mGraph, each in its own colour, and then hands over to the superclass.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingminmaxoff;

import android.content.Context;
import android.util.AttributeSet;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphAxisControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphControl;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

public class GraphCoolingMinMaxOff extends GraphControl {
    public GraphCoolingMinMaxOff(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraphCoolingMinMaxOff(Context context) {
        super(context);
    }

    public GraphCoolingMinMaxOff(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        mGraph.cooling = true;
        // Unlike the cooling curve graph, this sets the top-axis flag to true; mGraph is used here
        // without being looked up in this class.
        mGraph.showTopAxisFromRightToLeft = true;
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration) {
        // A null configuration or null settings skips even the title; an empty array still sets
        // the title and reaches the superclass.
        if(controlConfiguration == null || controlConfiguration.settings == null)
            return this;

        mTitleTextView.setText(controlConfiguration.label);
        // Settings that match none of the three suffixes are ignored, and a later match for the
        // same suffix replaces the earlier axis.
        for(ControlSetting controlSetting: controlConfiguration.settings) {
            if(controlSetting.name.endsWith("TemperatureEco")){
                mGraph.rightAxisSetting = new GraphAxisControlSetting(controlSetting, R.color.colorGreen);
            } else if(controlSetting.name.endsWith("TemperatureComfort")){
                mGraph.leftAxisLowerSetting = new GraphAxisControlSetting(controlSetting, R.color.colorDaikinBlue);
            } else if(controlSetting.name.endsWith("TemperatureOff")){
                mGraph.topAxisSetting = new GraphAxisControlSetting(controlSetting, R.color.colorSectionHeader);
            }
        }
        return super.prepareControl(controlConfiguration);
    }

}
