/*
 * Configures a heating water-temperature curve graph: prepareControl adds legend entries and then
 * maps each setting by name suffix to an axis slot of mGraph. When both a low water and an offset
 * setting exist, the lower-left and right axes get derived copies instead of the raw settings. The
 * low water copy widens its maximum by the offset maximum. The offset copy becomes an absolute
 * water temperature (low water plus offset) with summed bounds; without both settings, the raw
 * settings are used as they are.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphheatingcurve;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphAxisControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphLegendItem;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GraphHeatingCurve extends GraphControl {

    /**
     * These suffixes are matched with String.endsWith, so only the end of a setting name counts.
     */
    private String offsetSettingSuffix = "Offset";
    private String lowTemperatureWaterSettingSuffix = "LowTemperatureWater";
    private String highTemperatureWaterSettingSuffix = "HighTemperatureWater";

    private String lowTemperatureOutdoorSettingSuffix = "LowTemperatureOutdoor";
    private String highTemperatureOutdoorSettingSuffix = "HighTemperatureOutdoor";

    public GraphHeatingCurve(Context context) {
        super(context);
    }

    public GraphHeatingCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphHeatingCurve(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mGraph.curved = true;
        mGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration) {
        // Null settings return early, while an empty array passes through to the superclass with
        // no axes or legend entries added here.
        if(controlConfiguration == null || controlConfiguration.settings == null)
            return this;
        // Both are null unless low water and offset settings are present, and in that case the
        // loop below falls back to the raw setting.
        ControlSetting lowTemperatureWaterSetting = createLowTemperatureWaterSettingForGraph(controlConfiguration.settings);
        ControlSetting offsetSetting = createOffsetSettingForGraph(controlConfiguration.settings);

        // Each legend entry needs both settings of its pair; one of them alone adds nothing.
        if(settingsContain(controlConfiguration.settings, lowTemperatureWaterSettingSuffix) && settingsContain(controlConfiguration.settings, highTemperatureWaterSettingSuffix)){
            legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_water, "Target LWT"));
        }
        if(settingsContain(controlConfiguration.settings, lowTemperatureOutdoorSettingSuffix) && settingsContain(controlConfiguration.settings, highTemperatureOutdoorSettingSuffix)){
            legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_weather, "Outdoor temperature"));
        }

        // Each setting goes to at most one axis, by the first suffix it ends with in this order; a
        // later setting with the same suffix replaces the earlier assignment.
        for(ControlSetting controlSetting: controlConfiguration.settings) {
            if(controlSetting.name.endsWith(offsetSettingSuffix)){
                ControlSetting settingToUse = offsetSetting != null? offsetSetting : controlSetting;
                mGraph.rightAxisSetting = new GraphAxisControlSetting(settingToUse, R.color.colorGreen);
            } else if(controlSetting.name.endsWith(highTemperatureWaterSettingSuffix)){
                mGraph.leftAxisUpperSetting = new GraphAxisControlSetting(controlSetting, R.color.colorDaikinBlue);
            } else if(controlSetting.name.endsWith(lowTemperatureWaterSettingSuffix)){
                ControlSetting settingToUse = lowTemperatureWaterSetting != null? lowTemperatureWaterSetting : controlSetting;
                mGraph.leftAxisLowerSetting = new GraphAxisControlSetting(settingToUse, R.color.colorDaikinBlue);
            } else if(controlSetting.name.endsWith(lowTemperatureOutdoorSettingSuffix)){
                mGraph.bottomAxisLowerSetting = new GraphAxisControlSetting(controlSetting, R.color.colorYellow);
            } else if(controlSetting.name.endsWith(highTemperatureOutdoorSettingSuffix)){
                mGraph.bottomAxisUpperSetting = new GraphAxisControlSetting(controlSetting, R.color.colorYellow);
            } else if(controlSetting.name.endsWith("TemperatureOff")){
                mGraph.topAxisSetting = new GraphAxisControlSetting(controlSetting, R.color.colorTextHeading);
            }
        }

        mGraph.leftSliderColor = R.color.colorDaikinBlue;
        // Here the right slider gets yellow, whereas the cooling curve sets bottomSliderColor
        // instead.
        mGraph.rightSliderColor = R.color.colorYellow;
        return super.prepareControl(controlConfiguration);
    }

    /**
     * Runs the same scan as findSetting but only reports whether a match exists.
     */
    private boolean settingsContain(ControlSetting[] settings, String settingSuffix){
        for (ControlSetting setting : settings) {
            if(setting.name.endsWith(settingSuffix)){
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the low water setting but makes its maximum the sum of the low water and offset
     * maximums, with null counting as 0; e.g. 55 and 5 give 60. The name, steps, suffix, selected
     * value and minimum are copied unchanged.
     */
    private ControlSetting createLowTemperatureWaterSettingForGraph(ControlSetting[] settings) {
        ControlSetting lowTemperatureWaterControl = findSetting(settings, lowTemperatureWaterSettingSuffix);
        ControlSetting offsetControl = findSetting(settings, offsetSettingSuffix);
        if(lowTemperatureWaterControl == null || offsetControl == null)
            return null;
        ControlSetting setting = new ControlSetting();
        setting.name = lowTemperatureWaterControl.name;
        setting.actualStep = lowTemperatureWaterControl.actualStep;
        setting.displayStep = lowTemperatureWaterControl.displayStep;
        setting.suffix = lowTemperatureWaterControl.suffix;
        setting.selectedValue = lowTemperatureWaterControl.selectedValue;
        setting.minimumValue = lowTemperatureWaterControl.minimumValue;
        setting.maximumValue = (lowTemperatureWaterControl.maximumValue == null? 0 : lowTemperatureWaterControl.maximumValue)
                + (offsetControl.maximumValue == null? 0 : offsetControl.maximumValue);
        return setting;
    }

    /**
     * Copies the offset setting onto the water scale: the selected value becomes low water plus
     * offset, and both bounds are sums of the two settings' bounds, with null counting as 0.
     */
    private ControlSetting createOffsetSettingForGraph(ControlSetting[] settings) {
        ControlSetting lowTemperatureWaterControl = findSetting(settings, lowTemperatureWaterSettingSuffix);
        ControlSetting offsetControl = findSetting(settings, offsetSettingSuffix);
        if(lowTemperatureWaterControl == null || offsetControl == null)
            return null;

        String selectedValue = offsetControl.selectedValue;
        Float currentLowWater = null;
        Float currentOffset = null;
        // One try covers both parses, so if the low water value fails the offset is not parsed;
        // either failure leaves the raw offset string as the selected value.
        try {
            currentLowWater = Float.parseFloat(lowTemperatureWaterControl.selectedValue);
            currentOffset = Float.parseFloat(offsetControl.selectedValue);
        } catch (NumberFormatException e) {
        }

        if(currentLowWater != null && currentOffset != null){
            // Formats with at most two decimals and a dot from Locale.ROOT; e.g. low water 30 and
            // offset -3 give "27", while 30.5 and -3 give "27.5".
            selectedValue = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(currentLowWater + currentOffset);
        }

        ControlSetting setting = new ControlSetting();
        setting.name = offsetControl.name;
        setting.actualStep = offsetControl.actualStep;
        setting.displayStep = offsetControl.displayStep;
        setting.suffix = offsetControl.suffix;
        setting.selectedValue = selectedValue;
        // E.g. minimums 25 and -5 give 20 and maximums 55 and 5 give 60, so the range covers every
        // low water plus offset combination within both settings' bounds.
        setting.minimumValue = (lowTemperatureWaterControl.minimumValue == null? 0 : lowTemperatureWaterControl.minimumValue)
                + (offsetControl.minimumValue == null? 0 : offsetControl.minimumValue);
        setting.maximumValue = (lowTemperatureWaterControl.maximumValue == null? 0 : lowTemperatureWaterControl.maximumValue)
                + (offsetControl.maximumValue == null? 0 : offsetControl.maximumValue);
        return setting;
    }

    /**
     * Returns the first setting whose name ends with the suffix, or null when none does.
     */
    private ControlSetting findSetting(ControlSetting[] settings, String settingSuffix) {
        for (ControlSetting setting : settings) {
            if(setting.name.endsWith(settingSuffix)){
                return setting;
            }
        }
        return null;
    }
}
