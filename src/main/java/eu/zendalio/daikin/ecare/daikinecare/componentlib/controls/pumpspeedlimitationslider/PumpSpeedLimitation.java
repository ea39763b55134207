/*
 * Converts between one numeric pump speed limitation code and the pair of controls that edit it.
 * The pair is a segment choosing a mode and a slider choosing a percentage. A fixed static table
 * holds three modes. "no-limit" has a single option, code 0 at 100. "always" uses codes 1 to 4 for
 * 50, 60, 70 and 80. "idle-only" uses codes 5 to 8 for the same percentages. The segment and
 * slider getters read a code, and getSelectedValue builds the code back from a mode name and a
 * percentage.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import java.util.Arrays;
import java.util.LinkedList;

public class PumpSpeedLimitation
{
    /**
     * Option value is the stored code and text is the percentage. Codes are unique across all
     * modes, so each code identifies one mode and one percentage.
     */
    private static PumpSpeedLimitationMode[] modes = new PumpSpeedLimitationMode[]{
            new PumpSpeedLimitationMode("no-limit",
                    new PumpSpeedLimitationModeOption[]{new PumpSpeedLimitationModeOption(0,100)}),
            new PumpSpeedLimitationMode("always",
                    new PumpSpeedLimitationModeOption[]{
                            new PumpSpeedLimitationModeOption(1, 50),
                            new PumpSpeedLimitationModeOption(2, 60),
                            new PumpSpeedLimitationModeOption(3, 70),
                            new PumpSpeedLimitationModeOption(4, 80)}),
            new PumpSpeedLimitationMode("idle-only",
                    new PumpSpeedLimitationModeOption[]{
                            new PumpSpeedLimitationModeOption(5, 50),
                            new PumpSpeedLimitationModeOption(6, 60),
                            new PumpSpeedLimitationModeOption(7, 70),
                            new PumpSpeedLimitationModeOption(8, 80)})

    };

    /**
     * Pairs label fragments with modes in table order. For example,
     * ["Limit","None","Always","Idle"] drops "Limit" and yields None→no-limit, Always→always and
     * Idle→idle-only.
     */
    public static ControlSettingPossibleValue[] createPossibleValuesForSegment(String[] nameFragments)
    {
        // Fewer than three fragments gives an empty array, so the segment has no choices.
        if (nameFragments.length < modes.length)
        {
            return new ControlSettingPossibleValue[0];
        }

        LinkedList<String> names = new LinkedList<String>(Arrays.asList(nameFragments));

        // Only one leading fragment is removed. With five fragments, the last one is never used.
        if(names.size() > modes.length){
            names.remove(0);
        }

        LinkedList<ControlSettingPossibleValue> values = new LinkedList<>();
        int i = 0;
        for (PumpSpeedLimitationMode step : modes)
        {
            values.add(new ControlSettingPossibleValue(names.get(i), step.getValue()));
            i++;
        }
        return values.toArray(new ControlSettingPossibleValue[0]);
    }

    public static String getSelectedValueForSegment(String value)
    {
        // A non-numeric value throws NumberFormatException, because nothing here catches it.
        int valueAsNumber = Integer.parseInt(value);
        LinkedList<PumpSpeedLimitationMode> filteredSteps = new LinkedList<PumpSpeedLimitationMode>();
        for (PumpSpeedLimitationMode step : modes)
        {
            for (PumpSpeedLimitationModeOption option : step.getValidOptions())
            {
                if (option.getValue() == valueAsNumber)
                {
                    filteredSteps.add(step);
                    // This break leaves only the inner loop, so each mode is added at most once.
                    // For example, "6" resolves to "idle-only".
                    break;
                }
            }
        }
        if (filteredSteps.size() > 0)
        {
            return filteredSteps.get(0).getValue();
        }
        // A code found in no mode, such as 9, yields an empty segment value.
        return "";
    }

    public static String getSelectedValueForSlider(String value)
    {
        // Also throws on non-numeric input. For example, "3" maps to "70" and "0" maps to "100".
        int valueAsNumber = Integer.parseInt(value);
        LinkedList<PumpSpeedLimitationModeOption> filteredOptions = new LinkedList<PumpSpeedLimitationModeOption>();
        for (PumpSpeedLimitationMode step : modes)
        {
            for (PumpSpeedLimitationModeOption option : step.getValidOptions())
            {
                if (option.getValue() == valueAsNumber)
                {
                    filteredOptions.add(option);
                }
            }
        }
        if (filteredOptions.size() > 0)
        {
            return String.valueOf(filteredOptions.get(0).getText());
        }
        // Unknown codes fall back to the 60 percent position.
        return "60";
    }

    /**
     * Example: ("always","70") finds the option with text 70 and returns "3". ("no-limit","60")
     * finds no option with text 60 and returns "".
     */
    public static String getSelectedValue(String selectedSegmentValue, String selectedSliderValue)
    {
        int selectedCapacity;
        try
        {
            selectedCapacity = Integer.parseInt(selectedSliderValue);
        }
        catch (NumberFormatException e)
        {
            return "";
        }

        PumpSpeedLimitationMode selectedMode = findMode(selectedSegmentValue);
        if (selectedMode == null)
        {
            Log.i("TEST", "selected mode is null");
            return "";
        }

        PumpSpeedLimitationModeOption selectedOption = null;
        for (PumpSpeedLimitationModeOption option : selectedMode.getValidOptions())
        {
            // Compares the displayed percentage, not the code, because the slider reports
            // percentages.
            if (option.getText() == selectedCapacity)
            {
                selectedOption = option;
                break;
            }
        }
        if (selectedOption == null)
        {
            Log.i("TEST", "selected option is null");
            return "";
        }
        Log.i("TEST", "return value");
        return String.valueOf(selectedOption.getValue());
    }

    public static SliderConfiguration createConfiguration()
    {
        SliderConfiguration configuration = new SliderConfiguration();
        // These bounds and step give the four stops 50, 60, 70 and 80, matching the option texts
        // of the two limited modes.
        configuration.minimum = 50;
        configuration.maximum = 80;
        configuration.step = 10;
        return configuration;
    }

    public static PumpSpeedLimitationMode findMode(String selectedSegmentValue)
    {
        for (PumpSpeedLimitationMode m : modes)
        {
            // Exact, case-sensitive match. Null or unknown input returns null.
            if (m.getValue().equals(selectedSegmentValue))
            {
                return m;
            }
        }
        return null;
    }
}
