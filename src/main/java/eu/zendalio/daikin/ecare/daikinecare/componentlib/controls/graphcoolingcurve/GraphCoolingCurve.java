/*
 * Configures a cooling water-temperature curve graph from a control configuration. init marks the
 * shared graph as curved and cooling and looks up the title view; prepareControl then matches each
 * setting by name suffix to an axis slot of mGraph and adds legend entries. The offset axis does
 * not get the raw offset setting but a derived copy from createOffsetSettingForGraph, which
 * expresses the offset as an absolute water temperature (low water value plus offset) with bounds
 * taken from the water settings. init must have run before prepareControl, because prepareControl
 * writes through mGraph and mTitleTextView.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingcurve;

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

public class GraphCoolingCurve extends GraphControl {

    /**
     * These two are public and static, so other classes can match the same names, and changing
     * either value alters matching for every instance.
     */
    public static String lowTemperatureWaterSettingSuffix = "LowTemperatureWater";
    public static String offsetSettingSuffix = "Offset";
    /**
     * Each suffix is compared with String.endsWith against a setting name, so only the end of the
     * name counts, and findSetting uses the first array entry that fits.
     */
    private String highTemperatureWaterSettingSuffix = "HighTemperatureWater";

    private String lowTemperatureOutdoorSettingSuffix = "LowTemperatureOutdoor";
    private String highTemperatureOutdoorSettingSuffix = "HighTemperatureOutdoor";

    public GraphCoolingCurve(Context context) {
        super(context);
    }

    public GraphCoolingCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphCoolingCurve(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        // Everything prepareControl does relies on these two references being set here.
        mGraph = findViewById(R.id.graph);
        mGraph.curved = true;
        mGraph.cooling = true;
        // Unlike the min/max/off cooling graph, this graph leaves the top-axis flag false.
        mGraph.showTopAxisFromRightToLeft = false;

        mGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mTitleTextView = findViewById(R.id.title);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration) {
        // A null configuration leaves the control untouched. The title is set before the settings
        // check, so a configuration with null or empty settings still shows its label but skips
        // the superclass preparation.
        if (controlConfiguration == null)
            return this;
        mTitleTextView.setText(controlConfiguration.label);

        if (controlConfiguration.settings == null || controlConfiguration.settings.length == 0)
            return this;
        // This is built before the loop because the offset axis needs the derived setting; it is
        // null unless low water, high water and offset settings are all present.
        ControlSetting offsetSetting = createOffsetSettingForGraph(controlConfiguration.settings);

        // Legend order follows call order: Target LWT, then outdoor temperature, then one Eco-mode
        // offset entry for each setting whose name ends in Offset.
        createTargetLwtLegendItem(controlConfiguration.settings);
        createOutdoorTemperatureLegendItem(controlConfiguration.settings);

        // Each setting goes to at most one axis, by the first suffix it ends with in this order; a
        // later setting with the same suffix replaces the earlier axis assignment.
        for (ControlSetting controlSetting : controlConfiguration.settings) {
            if (controlSetting.name.endsWith(offsetSettingSuffix)) {
                // The right axis wraps the derived offsetSetting, not controlSetting itself.
                mGraph.rightAxisSetting = new GraphAxisControlSetting(offsetSetting, R.color.colorGreen);
                legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_eco, "Eco-mode offset"));
            } else if (controlSetting.name.endsWith(highTemperatureWaterSettingSuffix)) {
                mGraph.leftAxisUpperSetting = new GraphAxisControlSetting(controlSetting, R.color.colorDaikinBlue);
            } else if (controlSetting.name.endsWith(lowTemperatureWaterSettingSuffix)) {
                mGraph.leftAxisLowerSetting = new GraphAxisControlSetting(controlSetting, R.color.colorDaikinBlue);
            } else if (controlSetting.name.endsWith(lowTemperatureOutdoorSettingSuffix)) {
                mGraph.bottomAxisLowerSetting = new GraphAxisControlSetting(controlSetting, R.color.colorYellow);
            } else if (controlSetting.name.endsWith(highTemperatureOutdoorSettingSuffix)) {
                mGraph.bottomAxisUpperSetting = new GraphAxisControlSetting(controlSetting, R.color.colorYellow);
            } else if (controlSetting.name.endsWith("TemperatureOff")) {
                mGraph.topAxisSetting = new GraphAxisControlSetting(controlSetting, R.color.colorTextHeading);
            }
        }

        mGraph.leftSliderColor = R.color.colorDaikinBlue;
        mGraph.bottomSliderColor = R.color.colorYellow;
        // The legend text override runs after the superclass call, so it also reaches off-icon
        // items present once that call returns.
        super.prepareControl(controlConfiguration);
        setOffLegendItemText();
        return this;
    }

    /**
     * Matches items by drawable resource id rather than text and gives every off-icon item the
     * cooling wording.
     */
    private void setOffLegendItemText() {
        for (GraphLegendItem item : legendItems) {
            if (item.image == R.drawable.ic_graph_legend_off) {
                item.text = "Cooling off temperature";
            }
        }
    }

    /**
     * The Target LWT entry is added only when both a low and a high water setting exist; one of
     * the pair alone adds nothing.
     */
    private void createTargetLwtLegendItem(ControlSetting[] settings) {
        ControlSetting lowTemperatureWater = findSetting(settings, lowTemperatureWaterSettingSuffix);
        ControlSetting highTemperatureWater = findSetting(settings, highTemperatureWaterSettingSuffix);
        if (lowTemperatureWater == null || highTemperatureWater == null)
            return;

        GraphLegendItem item = new GraphLegendItem(R.drawable.ic_graph_legend_water, "Target LWT");
        legendItems.add(item);
    }

    /**
     * The outdoor entry follows the same rule for the two outdoor temperature settings.
     */
    private void createOutdoorTemperatureLegendItem(ControlSetting[] settings) {
        ControlSetting lowTemperatureOutdoor = findSetting(settings, lowTemperatureOutdoorSettingSuffix);
        ControlSetting highTemperatureOutdoor = findSetting(settings, highTemperatureOutdoorSettingSuffix);
        if (lowTemperatureOutdoor == null || highTemperatureOutdoor == null)
            return;

        GraphLegendItem item = new GraphLegendItem(R.drawable.ic_graph_legend_weather, "Outdoor temperature");
        legendItems.add(item);
    }

    /**
     * Returns a new setting that keeps the offset's name, steps and suffix but moves its values
     * onto the water-temperature scale; a missing low water, high water or offset setting gives
     * null.
     */
    private ControlSetting createOffsetSettingForGraph(ControlSetting[] settings) {
        ControlSetting lowWaterControl = findSetting(settings, lowTemperatureWaterSettingSuffix);
        ControlSetting highWaterControl = findSetting(settings, highTemperatureWaterSettingSuffix);
        ControlSetting offsetControl = findSetting(settings, offsetSettingSuffix);
        if (lowWaterControl == null || highWaterControl == null || offsetControl == null)
            return null;

        // An unparsable low water value counts as 0 for the selected value and cap below.
        float lowWater = 0;
        try {
            lowWater = Float.parseFloat(lowWaterControl.selectedValue);
        } catch (NumberFormatException e) {
        }

        // The cap is low water plus the headroom between the larger water maximum and the current
        // high water value, e.g. low water 18, high water 22 and maxima 22 and 25 give 18 + (25 -
        // 22) = 21.
        float maximum = calculateMaximum(lowWaterControl, highWaterControl, lowWater);
        ControlSetting graphOffsetSetting = new ControlSetting();
        graphOffsetSetting.name = offsetControl.name;
        graphOffsetSetting.actualStep = offsetControl.actualStep;
        graphOffsetSetting.displayStep = offsetControl.displayStep;
        graphOffsetSetting.suffix = offsetControl.suffix;
        // With offset 2 in that example, min(18 + 2, 21) = 20 is stored as "20".
        graphOffsetSetting.selectedValue = calculateSelectedValue(offsetControl, lowWater, maximum);
        // E.g. a low water minimum of 5 and an offset minimum of -5 give 0.
        graphOffsetSetting.minimumValue = calculateMinimum(lowWaterControl, offsetControl);

        // The values are parsed again as nullable floats so that the maximum is only set when all
        // three parse; otherwise maximumValue keeps whatever a new ControlSetting holds.
        Float highWater = null;
        try {
            highWater = Float.parseFloat(highWaterControl.selectedValue);
        } catch (NumberFormatException e) {
        }
        Float lowWaterControlFloat = null;
        try {
            lowWaterControlFloat = Float.parseFloat(lowWaterControl.selectedValue);
        } catch (NumberFormatException e) {
        }
        Float offsetControlFloat = null;
        try {
            offsetControlFloat = Float.parseFloat(offsetControl.selectedValue);
        } catch (NumberFormatException e) {
        }

        if (highWater != null && lowWaterControlFloat != null && offsetControlFloat != null) {
            // highWater + offset - (highWater - lowWater) reduces to lowWater + offset; with 18,
            // 22 and 2 that is 22 + 2 - 4 = 20, the same as the uncapped selected value.
            graphOffsetSetting.maximumValue = highWater + offsetControlFloat - (highWater - lowWaterControlFloat);
        }
        return graphOffsetSetting;
    }

    /**
     * Returns low water plus offset, capped at maximum, as a string with at most two decimals and
     * a dot separator from Locale.ROOT (20.5 stays "20.5", 20.0 becomes "20"); an unparsable
     * offset returns the original string unchanged.
     */
    private String calculateSelectedValue(ControlSetting offsetControl, float lowWater, float maximum) {
        String selectedValue = offsetControl.selectedValue;
        try {
            float offset = Float.parseFloat(offsetControl.selectedValue);
            float calculatedSelectedValue = Math.min(lowWater + offset, maximum);
            selectedValue = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(calculatedSelectedValue);
        } catch (NumberFormatException e) {
        }
        return selectedValue;
    }

    private float calculateMinimum(ControlSetting lowWaterControl, ControlSetting offsetControl) {
        float lowWaterMinimum = lowWaterControl.minimumValue != null ?
                lowWaterControl.minimumValue : 0;
        float offsetMinimumValue = offsetControl.minimumValue != null ?
                offsetControl.minimumValue : 0;
        return lowWaterMinimum + offsetMinimumValue;
    }

    /**
     * An unparsable high water value falls back to 0 and null maximums count as 0, so with both
     * maxima missing and high water 22 the cap becomes lowWater - 22.
     */
    private float calculateMaximum(ControlSetting lowWaterControl, ControlSetting highWaterControl, float lowWater) {
        float highWater = 0;
        try {
            highWater = Float.parseFloat(highWaterControl.selectedValue);
        } catch (NumberFormatException ignored) {}
        float lowWaterMaximum = lowWaterControl.maximumValue != null ?
                lowWaterControl.maximumValue : 0;
        float highWaterMaximum = highWaterControl.maximumValue != null ?
                highWaterControl.maximumValue : 0;
        float maximum = lowWater + (Math.max(lowWaterMaximum, highWaterMaximum) - highWater);
        return maximum;
    }

    /**
     * Linear scan that returns the first setting whose name ends with the suffix, or null when
     * none does.
     */
    private ControlSetting findSetting(ControlSetting[] settings, String settingSuffix) {
        for (ControlSetting setting : settings) {
            if (setting.name.endsWith(settingSuffix)) {
                return setting;
            }
        }
        return null;
    }
}
