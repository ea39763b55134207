/*
 * One option of a mode, pairing the stored setting code (value) with its displayed percentage
 * (text).
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider;

public class PumpSpeedLimitationModeOption
{
    private int value;
    private int text;

    PumpSpeedLimitationModeOption(int value, int text)
    {
        this.value = value;
        this.text = text;
    }

    public int getValue()
    {
        return value;
    }

    public int getText()
    {
        return text;
    }
}
