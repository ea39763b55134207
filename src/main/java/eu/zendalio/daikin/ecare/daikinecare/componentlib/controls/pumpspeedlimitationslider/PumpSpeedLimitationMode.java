/*
 * A named pump speed limitation mode and the options it allows; a single option means the
 * percentage cannot be chosen.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider;

public class PumpSpeedLimitationMode
{
    private String value = "";
    private PumpSpeedLimitationModeOption[] validOptions;

    PumpSpeedLimitationMode(String value, PumpSpeedLimitationModeOption[] options)
    {
        this.value = value;
        this.validOptions = options;
    }

    public String getValue()
    {
        return value;
    }

    public PumpSpeedLimitationModeOption[] getValidOptions()
    {
        return validOptions;
    }
}
