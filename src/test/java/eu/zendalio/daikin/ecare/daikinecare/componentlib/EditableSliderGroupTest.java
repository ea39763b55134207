/*
 * Drives the slider editor activity under Robolectric. Each test builds a one-setting
 * configuration ranging from 20 to 60 in steps of 5 and passes it, with an optional slider
 * configuration, as intent extras. It then moves the seek bar or presses the buttons, and reads
 * what the back press returns. The returned map is keyed by the setting's name and holds its
 * values as strings.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.PumpSpeedLimitation;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.SliderConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup.EditableSliderGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.verticalseekbar.VerticalSeekBar;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The slider editor: its range starts at the setting's minimum, moves in steps, and returns the chosen value under the setting's name. */
@RunWith(RobolectricTestRunner.class)
public class EditableSliderGroupTest {

    /**
     * A null sliderConfiguration opens the plain slider, whose range comes from the setting's
     * minimum, maximum and step.
     */
    private static EditableSliderGroup open(String selectedValue, SliderConfiguration sliderConfiguration) {
        ControlSetting setting = new ControlSetting();
        setting.name = "leavingWaterTemperature";
        setting.minimumValue = 20f;
        setting.maximumValue = 60f;
        setting.actualStep = 5f;
        setting.selectedValue = selectedValue;
        // Given as an HTML entity, yet the tests expect it shown as °C after a space, as in "35
        // °C".
        setting.suffix = "&deg;C";
        ControlConfiguration configuration = new ControlConfiguration();
        configuration.label = "Leaving water";
        configuration.settings = new ControlSetting[]{setting};

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditableSliderGroup.class);
        intent.putExtra(IntentKey.ControlConfiguration, configuration);
        intent.putExtra(IntentKey.SliderConfiguration, sliderConfiguration);
        return Robolectric.buildActivity(EditableSliderGroup.class, intent).setup().get();
    }

    private static Map<?, ?> returnedSettings(Activity activity) {
        // The editor sets its result on the back press, so the result code and intent can only be
        // read after this call.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (HashMap<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra(IntentKey.ChangedSettings);
    }

    @Test
    public void theValueMovesInStepsWithinTheSettingsRange() {
        EditableSliderGroup editor = open("35", null);
        VerticalSeekBar seekBar = editor.findViewById(R.id.verticalSeekbar);
        TextView value = editor.findViewById(R.id.currentValueTextView);
        // Progress counts from the minimum in the setting's units, not in steps: the maximum is 60
        // − 20 = 40, and the value 35 gives 35 − 20 = 15.
        assertEquals(40, seekBar.getMax());
        assertEquals(15, seekBar.getProgress());
        assertEquals("35 °C", value.getText().toString());

        // 22 is not a multiple of 5 from the minimum, so the bar snaps down to 20, which is the
        // value 40; three plus steps of 5 then give 55.
        seekBar.setProgress(22);
        assertEquals(20, seekBar.getProgress());
        editor.onPlusButtonClick(null);
        editor.onPlusButtonClick(null);
        editor.onPlusButtonClick(null);
        assertEquals("55 °C", value.getText().toString());

        assertEquals("55", returnedSettings(editor).get("leavingWaterTemperature"));
    }

    /** A selected value that is no number: reset leaves the slider where it is, as opening does. */
    @Test
    public void resetKeepsTheValueWhenTheSelectedValueIsNoNumber() {
        // "auto" cannot be parsed, so the slider opens at progress 0, which is 20. Plus moves it
        // to 25, and reset leaves it there.
        EditableSliderGroup editor = open("auto", null);
        editor.findViewById(R.id.plusButton).performClick();
        editor.findViewById(R.id.resetButton).performClick();

        assertEquals("25", returnedSettings(editor).get("leavingWaterTemperature"));
    }

    @Test
    public void aPumpSpeedSliderShowsThePercentageAndReturnsTheDeviceValueOfTheMode() {
        SliderConfiguration pumpSpeed = PumpSpeedLimitation.createConfiguration();
        pumpSpeed.selectedSegmentValue = "always";
        // Under the "always" segment, device value 3 is shown as 70 with the setting's suffix. One
        // minus step returns device value 2, so the result holds device values, not the shown
        // percentage.
        EditableSliderGroup editor = open("3", pumpSpeed);
        assertEquals("70 °C", ((TextView) editor.findViewById(R.id.currentValueTextView)).getText().toString());

        editor.onMinusButtonClick(null);

        assertEquals("2", returnedSettings(editor).get("leavingWaterTemperature"));
    }
}
