/*
 * Holds the name strings that configuration uses to pick a control type, and ControlResolver
 * registers one factory under each. Matching is exact and case-sensitive, e.g. "slider" selects
 * SliderGroupFactory. The fields are mutable statics read when a resolver is built, so reassigning
 * one later leaves existing resolvers unchanged.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

public class JsonControlName {

    public static String SubpageLabel = "SubpageLabelView";
    public static String SectionLabel = "SectionLabelView";
    public static String RadioButtonGroup = "radiobutton";
    public static String SegmentGroup = "segment";
    public static String SegmentGroupShackle = "segmentshackle";
    public static String DropDownGroup = "dropdown";
    public static String GraphCoolingCurve = "graphcoolingcurve";
    public static String GraphCoolingMinMaxOff = "graphcoolingminmaxoff";
    public static String GraphHeatingCurve = "graphheatingcurve";
    public static String GraphMinMax = "graphminmax";
    public static String GraphMinMaxMiddle = "graphminmaxmiddle";
    public static String GraphMinMaxOff = "graphminmaxoff";
    public static String SliderGroup = "slider";
    public static String PumpSpeedLimitationSlider = "pumpspeedlimitationslider";
}
