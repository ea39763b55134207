/*
 * Holds one axis's range and its lower and upper selected values, loaded from one or two
 * GraphAxisControlSetting objects; Graph reads these package-private fields to draw and to build
 * its settings map. The single-setting form of initialize sets only the lower value, while the
 * pair form merges both ranges and sets both values. Orientation and slider position are kept only
 * when the owning graph is editable, otherwise the defaults HORIZONTAL and LEFT stay.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;

public class GraphAxis {

    private GraphAxisOrientation orientation = GraphAxisOrientation.HORIZONTAL;
    private GraphSliderPosition sliderPosition = GraphSliderPosition.LEFT;

    /**
     * Both initialize forms set limitingMinimum and limitingMaximum equal to minimum and maximum.
     */
    Float minimum = new Float(0);
    Float limitingMinimum = new Float(0);
    Float maximum = new Float(0);
    Float limitingMaximum = new Float(0);
    Float lowerValue = null;
    Float upperValue = null;
    /**
     * Both initialize forms set this to the lower value.
     */
    Float currentSelectedValue = null;
    float lowerStep = 1;
    float upperStep = 1;
    Integer lowerTextColor = Resource.getColor(R.color.colorDaikinBlue);
    Integer upperTextColor;
    String lowerSettingName = "";
    String upperSettingName = "";
    private String suffix = "";

    GraphAxisValueChangedInterface valueChanged;

    /**
     * lowerAxis is dereferenced before any null check, so it must be non-null. Without upperAxis,
     * upperSettingName stays empty and the single-setting path is taken.
     */
    public GraphAxis(GraphAxisControlSetting lowerAxis, GraphAxisControlSetting upperAxis, float lowerStep, float upperStep, GraphAxisOrientation orientation, Integer defaultTextColor, GraphSliderPosition sliderPosition, Graph graph) {
        suffix = lowerAxis.suffix;
        lowerSettingName = lowerAxis.name;

        if (upperAxis != null) {
            upperSettingName = upperAxis.name;
        }

        initialize(lowerAxis, upperAxis);
        if (!graph.readOnly) {
            setOrientation(orientation);
            setSliderPosition(sliderPosition);
        }
    }

    public void setOrientation(GraphAxisOrientation orientation) {
        this.orientation = orientation;
    }

    public void setSliderPosition(GraphSliderPosition sliderPosition) {
        this.sliderPosition = sliderPosition;
    }

    /**
     * A null setting leaves everything unchanged. A missing minimum, maximum or selected value
     * becomes 0. A selected value that is not numeric throws NumberFormatException. upperValue and
     * upperTextColor are not touched.
     */
    public void initialize(GraphAxisControlSetting singleAxisSetting) {
        if (singleAxisSetting == null) {
            return;
        }

        lowerTextColor = singleAxisSetting.color;

        if (singleAxisSetting.minimumValue != null) {
            minimum = singleAxisSetting.minimumValue;
        } else {
            minimum = new Float(0);
        }
        limitingMinimum = minimum;

        if (singleAxisSetting.maximumValue != null) {
            maximum = singleAxisSetting.maximumValue;
        } else {
            maximum = new Float(0);
        }

        limitingMaximum = maximum;

        if (singleAxisSetting.selectedValue != null) {
            lowerValue = new Float(singleAxisSetting.selectedValue);
        } else {
            lowerValue = new Float(0);
        }

        currentSelectedValue = lowerValue;

        if (singleAxisSetting.actualStep != null) {
            lowerStep = singleAxisSetting.actualStep;
        }
    }

    /**
     * The range spans both settings; for example, lower 20..40 and upper 30..55 give 20..55.
     * Float.valueOf throws when a selected value is null or not numeric. A step is replaced only
     * when it is provided.
     */
    public void initialize(GraphAxisControlSetting lowerAxisSetting, GraphAxisControlSetting upperAxisSetting) {
        if (lowerAxisSetting == null) {
            return;
        }

        if (upperAxisSetting == null) {
            initialize(lowerAxisSetting);
            return;
        }

        limitingMinimum = minimum = calculateMinimum(new Float[] { lowerAxisSetting.minimumValue, upperAxisSetting.minimumValue });
        lowerTextColor = lowerAxisSetting.color;
        limitingMaximum = maximum = calculateMaximum(new Float[] { lowerAxisSetting.maximumValue, upperAxisSetting.maximumValue });
        upperTextColor = upperAxisSetting.color;
        lowerValue = Float.valueOf(lowerAxisSetting.selectedValue);
        upperValue = Float.valueOf(upperAxisSetting.selectedValue);
        currentSelectedValue = lowerValue;

        if (lowerAxisSetting.actualStep != null) {
            lowerStep = lowerAxisSetting.actualStep;
        }

        if (upperAxisSetting.actualStep != null) {
            upperStep = upperAxisSetting.actualStep;
        }
    }

    /**
     * Null entries are skipped, and 0 is returned when all entries are null; calculateMaximum
     * follows the same rule.
     */
    private float calculateMinimum(Float[] values) {
        Float min = null;
        for(Float value : values) {
            if (value != null &&
                (min == null || value < min)) {
                min = value;
            }
        }

        return min != null ? min : 0;
    }

    private float calculateMaximum(Float[] values) {
        Float max = null;
        for(Float value : values) {
            if (value != null &&
                (max == null || value > max)) {
                max = value;
            }
        }

        return max != null ? max : 0;
    }

    /**
     * Graph subtracts 9 from this value to get the editable plot's top offset of 20.
     */
    public static float getAxisSize() {
        return 29;
    }
}
