/*
 * Shows a setting's title and current value, and opens EditableSliderGroup from its edit button.
 * prepareControl stores the control configuration and shows the first setting's value.
 * setSliderConfiguration must come before prepareControl for the pump-speed conversion to affect
 * the shown value. Both configurations are read when the button is clicked, so they must be set by
 * then. The edited settings come back through the hosting Activity's result for
 * IntentCodes.UpdatedSettings.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.PumpSpeedLimitation;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.SliderConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;

public class SliderGroup extends ConfigurableControl {

    /**
     * Kept so that setEditButtonOnClickListener can swap out the default listener that opens the
     * editor.
     */
    private Button mEditButton;

    /**
     * Null until prepareControl receives a non-null configuration. Until then, the editor is
     * launched without a control extra.
     */
    private ControlConfiguration mControlConfiguration;
    private SliderConfiguration mSliderConfiguration;

    public SliderGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SliderGroup(Context context) {
        super(context);
    }

    public SliderGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout and wires the edit button. mEditButton stays null until this has run.
     */
    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_slidergroup, this);

        mEditButton = (Button) findViewById(R.id.editButton);
        mEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the click happens, so later calls to prepareControl or
                // setSliderConfiguration are reflected in the extras.
                Context context = getContext();
                Intent intent = new Intent(context, EditableSliderGroup.class);
                intent.putExtra(IntentKey.ControlConfiguration, mControlConfiguration);
                intent.putExtra(IntentKey.SliderConfiguration, mSliderConfiguration);

                if (context instanceof Activity){
                    Activity a = (Activity) context;
                    // The request code identifies the result from EditableSliderGroup in
                    // onActivityResult. Nothing is launched when the context is not an Activity.
                    a.startActivityForResult(intent, IntentCodes.UpdatedSettings);
                }
            }
        });
    }

    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration) {
        // A null configuration leaves the title, the value and the stored configuration as they
        // were.
        if (controlConfiguration == null) {
            return this;
        }

        mControlConfiguration = controlConfiguration;

        TextView titleTextView = (TextView) findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView);
        titleTextView.setText(controlConfiguration.label);

        // Only the first setting is shown. With no settings, the value text is left untouched.
        if (controlConfiguration.settings != null && controlConfiguration.settings.length != 0) {
            ControlSetting setting = controlConfiguration.settings[0];

            TextView valueTextView = (TextView) findViewById(R.id.valueTextView);
            valueTextView.setText(getSelectedValue(setting) + " " + Html.fromHtml(setting.suffix));
        }

        return this;
    }

    /**
     * Affects only later prepareControl displays and later editor launches. The value already on
     * screen is not redrawn.
     */
    public void setSliderConfiguration(SliderConfiguration sliderConfiguration) {
        this.mSliderConfiguration = sliderConfiguration;
    }

    /**
     * Replaces the listener set in init, so the editor is no longer opened unless the new listener
     * opens it.
     */
    public void setEditButtonOnClickListener(OnClickListener listener) {
        mEditButton.setOnClickListener(listener);
    }

    /**
     * Uses the same conversion as EditableSliderGroup, so both screens show the same number for a
     * setting.
     */
    private String getSelectedValue(ControlSetting setting) {
        String selectedValue = setting.selectedValue;

        if (mSliderConfiguration != null) {
            selectedValue = PumpSpeedLimitation.getSelectedValueForSlider(selectedValue);
        }

        return selectedValue;
    }
}
