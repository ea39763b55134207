/*
 * Calls PumpSpeedLimitation's static conversions directly. One device value is split into a
 * segment value and a slider percentage, the pair is joined back, and an array of labels becomes
 * segment options; no view is built.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib;

import static org.junit.Assert.assertEquals;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.PumpSpeedLimitation;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pump speed limitation maps one device value to a mode segment plus a slider percentage, and back. */
@RunWith(RobolectricTestRunner.class)
public class PumpSpeedLimitationTest {

    @Test
    public void deviceValueSplitsIntoModeAndPercentageAndBack() {
        // Device value "6" is mode "idle-only" at 60 percent, and joining those two gives "6"
        // back. "0" is "no-limit" at 100.
        assertEquals("idle-only", PumpSpeedLimitation.getSelectedValueForSegment("6"));
        assertEquals("60", PumpSpeedLimitation.getSelectedValueForSlider("6"));
        assertEquals("6", PumpSpeedLimitation.getSelectedValue("idle-only", "60"));
        assertEquals("no-limit", PumpSpeedLimitation.getSelectedValueForSegment("0"));
        assertEquals("100", PumpSpeedLimitation.getSelectedValueForSlider("0"));
    }

    @Test
    public void unknownValuesFallBack() {
        // An unknown device value gives an empty mode and 60 percent. Joining gives an empty
        // string for a percentage the mode has no value for, for an unknown mode, or for a
        // percentage written as "70.0".
        assertEquals("", PumpSpeedLimitation.getSelectedValueForSegment("42"));
        assertEquals("60", PumpSpeedLimitation.getSelectedValueForSlider("42"));
        assertEquals("", PumpSpeedLimitation.getSelectedValue("always", "55"));
        assertEquals("", PumpSpeedLimitation.getSelectedValue("unknown", "60"));
        assertEquals("", PumpSpeedLimitation.getSelectedValue("always", "70.0"));
    }

    @Test
    public void segmentsTakeTheirNamesAfterTheTitleFragment() {
        // The first label is a title and gives no option, so four labels make three options. With
        // only two labels no option is made.
        ControlSettingPossibleValue[] values =
                PumpSpeedLimitation.createPossibleValuesForSegment(new String[]{"Title", "None", "Always", "Idle"});
        assertEquals(3, values.length);
        assertEquals("None", values[0].text);
        assertEquals("no-limit", values[0].value);
        assertEquals("Idle", values[2].text);
        assertEquals(0, PumpSpeedLimitation.createPossibleValuesForSegment(new String[]{"None", "Always"}).length);
    }
}
