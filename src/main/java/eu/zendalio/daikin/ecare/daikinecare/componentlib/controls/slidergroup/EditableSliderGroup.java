/*
 * Edits one numeric setting on a vertical seek bar and hands it back to the caller. It reads a
 * ControlConfiguration and an optional SliderConfiguration from the intent extras. The seek bar
 * progress is offset by minimum (value = progress + minimum), so progress runs from 0 to maximum -
 * minimum. The plus and minus buttons move the value by step. A back press returns the value in a
 * ChangedSettings map with RESULT_OK. When a slider configuration is present, PumpSpeedLimitation
 * converts the value on the way in and again on the way out.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.PumpSpeedLimitation;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.SliderConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.verticalseekbar.VerticalSeekBar;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

import java.util.HashMap;

public class EditableSliderGroup extends BaseActivity {

    /**
     * When this is non-null, it supplies step, minimum and maximum in place of the setting's own
     * values and turns on the PumpSpeedLimitation conversions.
     */
    private SliderConfiguration sliderConfiguration;

    private TextView currentValueTextView;
    private VerticalSeekBar seekBar;

    /**
     * The first setting of the control. The reset, back and display code read its fields directly.
     */
    private ControlSetting setting;
    /**
     * Stays at 1 when neither configuration provides a step.
     */
    private float step = 1.0f;
    /**
     * The value that progress 0 stands for. It stays 0 when no minimum is given.
     */
    private int minimum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editable_slider_group);

        currentValueTextView = (TextView) findViewById(R.id.currentValueTextView);
        seekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekbar);

        ControlConfiguration control = (ControlConfiguration) getIntent().getExtras().getSerializable(IntentKey.ControlConfiguration);
        sliderConfiguration = (SliderConfiguration) getIntent().getExtras().getSerializable(IntentKey.SliderConfiguration);

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setImageResource(R.drawable.ic_nav_regular_light_back);

        ImageButton resetButton = (ImageButton) findViewById(R.id.resetButton);
        resetButton.setImageResource(R.drawable.ic_nav_regular_light_refresh);

        ImageButton minusButton = (ImageButton) findViewById(R.id.minusButton);
        minusButton.setImageResource(R.drawable.ic_slider_detail_minus);

        ImageButton plusButton = (ImageButton) findViewById(R.id.plusButton);
        plusButton.setImageResource(R.drawable.ic_slider_detail_plus);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snaps the progress to the nearest multiple of step. For example, with step 5 and
                // progress 13: 13 / 5 = 2.6, which rounds to 3, and 3 * 5 = 15.
                int roundedProgress = Math.round( Math.round(seekBar.getProgress() / step) * step);
                setCurrentValue(roundedProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (control != null) {
            TextView titleTextView = (TextView) findViewById(androidx.media.R.id.title);
            titleTextView.setText(control.label);

            if (control.settings != null && control.settings.length > 0) {
                setting = control.settings[0];

                // The slider configuration wins over the setting's bounds. The seek bar max is
                // stored relative to minimum, so minimum 20 and maximum 80 give a max of 60.
                if (sliderConfiguration != null) {
                    step = sliderConfiguration.step;
                    minimum = Math.round(sliderConfiguration.minimum);
                    seekBar.setMax(Math.round(sliderConfiguration.maximum - minimum));
                } else {
                    // Each bound is applied only when the setting has one. With no minimum, the
                    // progress maps one to one onto the value.
                    if (setting.actualStep != null) {
                        step = setting.actualStep;
                    }

                    if (setting.minimumValue != null) {
                        minimum = Math.round(setting.minimumValue.floatValue());
                    }

                    if (setting.maximumValue != null) {
                        seekBar.setMax(Math.round(setting.maximumValue.floatValue() - minimum));
                    }
                }

                // The converted value is what gets shown and parsed, so the starting progress
                // matches what the slider displays.
                String selectedValue = setting.selectedValue;
                if (sliderConfiguration != null) {
                    selectedValue = PumpSpeedLimitation.getSelectedValueForSlider(selectedValue);
                }
                currentValueTextView.setText(selectedValue + " " + Html.fromHtml(setting.suffix));

                // Progress counts from minimum, so a selected value of 55 with minimum 20 gives
                // progress 35. A non-numeric value leaves the progress at its default.
                try {
                    int progress = Integer.parseInt(selectedValue);
                    seekBar.setProgress(progress - minimum);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        HashMap<String, String> settings = new HashMap<>();

        // Turns the progress back into a value. For example, progress 35 with minimum 20 gives
        // "55".
        String value = String.valueOf(seekBar.getProgress() + minimum);
        if (sliderConfiguration != null) {
            // Turns the slider value back into the setting's own form, using the segment value
            // stored in the slider configuration.
            value = PumpSpeedLimitation.getSelectedValue(sliderConfiguration.selectedSegmentValue, value);
        }

        settings.put(setting.name, value);

        intent.putExtra(IntentKey.ChangedSettings, settings);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Restores the value the setting had when the screen opened, since setting.selectedValue is
     * never changed here.
     */
    public void onResetButtonClick(View view) {
        String value = setting.selectedValue;
        if (sliderConfiguration != null) {
            value = PumpSpeedLimitation.getSelectedValueForSlider(setting.selectedValue);
        }
        // A non-numeric selected value leaves the progress as it is, as in onCreate.
        try {
            int newValue = Integer.parseInt(value);
            setCurrentValue(newValue - minimum);
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    public void onPlusButtonClick(View view) {
        // The cast cuts off any fraction, so step 2.5 from progress 10 gives 12. A step that would
        // pass the max is ignored rather than clamped.
        int progress = (int) (seekBar.getProgress() + step);
        if (progress <= seekBar.getMax()) {
            setCurrentValue(progress);
        }
    }

    public void onMinusButtonClick(View view) {
        // A step that would go below 0, and so below minimum, is ignored.
        int progress = (int) (seekBar.getProgress() - step);
        if (progress >= 0) {
            setCurrentValue(progress);
        }
    }

    /**
     * Moves the seek bar and updates the label together, and the label shows progress + minimum.
     */
    private void setCurrentValue(int progress) {
        seekBar.setProgress(progress);

        int value = progress + minimum;
        currentValueTextView.setText(value + " " + Html.fromHtml(setting.suffix));
    }

}
