/*
 * Edits one pump speed limitation setting through two child controls inflated from a layout. A
 * segment group picks the mode and a slider group picks the percentage. prepareControl keeps the
 * first setting and configures the segment group from '$'-separated label fragments. Only then
 * does it configure the slider, whose visibility depends on the chosen mode. Picking a segment
 * converts the mode and a percentage into one code through PumpSpeedLimitation, then pushes it to
 * mRootContainer under the setting's name. The slider's edit button opens EditableSliderGroup for
 * a result, passing the configuration and slider bounds.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup.SegmentGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup.EditableSliderGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup.SliderGroup;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;

import java.util.HashMap;
import java.util.regex.Pattern;

public class PumpSpeedLimitationSlider extends ConfigurableControl{

    //region MEMBERS
    private SegmentGroup mSegmentGroup;
    private SliderGroup mSliderGroup;

    /**
     * The first configured setting. Its name keys every update and its selectedValue seeds the
     * segment selection. While it is null, sendUpdate does nothing.
     */
    private ControlSetting mSetting;

    //endregion

    public PumpSpeedLimitationSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PumpSpeedLimitationSlider(Context context) {
        super(context);
    }

    public PumpSpeedLimitationSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // Both child fields are resolved here and used by every later method, so init must run
        // before prepareControl.
        LayoutInflater.from(getContext()).inflate(R.layout.control_pump_speed_limitation_slider, this);
        mSegmentGroup = (SegmentGroup)findViewById(R.id.segmentGroup);
        mSliderGroup = (SliderGroup)findViewById(R.id.sliderGroup);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration configuration) {
        if (configuration == null)
            return this;

        if (configuration.settings == null)
            return this;

        if (configuration.settings.length == 0)
            return this;

        // Only the first setting is used. It must be stored before configureSegmentGroup, which
        // reads its selectedValue.
        mSetting = configuration.settings[0];

        // The segment group goes first for two reasons. The slider step reads its selected mode to
        // set visibility. It also overwrites configuration.label with the first fragment, which
        // would leave the segment group without mode names.
        configureSegmentGroup(configuration);
        configureSliderGroup(configuration);
        return this;
    }

    private void configureSliderGroup(final ControlConfiguration configuration)
    {
        if(configuration == null){
            return;
        }

        // A new object per call, captured by the click listener and sent as an Intent extra.
        final SliderConfiguration sliderConfiguration = PumpSpeedLimitation.createConfiguration();
        mSliderGroup.setSliderConfiguration(sliderConfiguration);
        mSliderGroup.setEditButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                Intent intent = new Intent(context, EditableSliderGroup.class);

                // The mode is read at click time, so the editor sees the current segment choice.
                sliderConfiguration.selectedSegmentValue = mSegmentGroup.getSelectedValue();

                intent.putExtra(IntentKey.ControlConfiguration, configuration);
                intent.putExtra(IntentKey.SliderConfiguration, sliderConfiguration);
                // Results are only possible from an Activity, so from any other context the click
                // has no effect.
                if(context instanceof Activity)
                {
                    ((Activity)context).startActivityForResult(intent, IntentCodes.UpdatedSettings);
                }
            }
        });

        String[] nameFragments = getLabelParts(configuration.label);
        if (nameFragments.length > 0)
        {
            // This mutates the caller's configuration, so only the title fragment reaches the
            // slider group.
            configuration.label = nameFragments[0];
        }

        PumpSpeedLimitationMode selectedMode = PumpSpeedLimitation.findMode(mSegmentGroup.getSelectedValue());
        if (selectedMode != null)
        {
            // Only "no-limit" has a single option, so the slider is hidden for it. An unknown or
            // empty mode leaves visibility unchanged.
            if (selectedMode.getValidOptions().length == 1)
            {
                mSliderGroup.setVisibility(GONE);
            }
            else
            {
                mSliderGroup.setVisibility(VISIBLE);
            }
        }

        mSliderGroup.prepareControl(configuration);
    }

    private void configureSegmentGroup(ControlConfiguration configuration)
    {
        if (configuration == null)
            return;

        if (configuration.settings == null)
            return;

        if (configuration.settings.length == 0)
            return;

        // If the label is null, this configuration stays unfilled, with no label and no settings
        // assigned.
        ControlConfiguration segmentConfiguration = new ControlConfiguration();
        if (configuration.label != null)
        {
            String[] nameFragments = getLabelParts(configuration.label);
            if (nameFragments.length > 0)
            {
                segmentConfiguration.label = nameFragments[0];
            }
            segmentConfiguration.popupText = configuration.popupText;
            segmentConfiguration.popupType = configuration.popupType;

            ControlSetting setting = new ControlSetting();
            setting.possibleValues = PumpSpeedLimitation.createPossibleValuesForSegment(nameFragments);
            // Turns the stored code into a mode name. For example, stored "2" selects "always". A
            // non-numeric code throws here.
            setting.selectedValue = PumpSpeedLimitation.getSelectedValueForSegment(mSetting.selectedValue);
            segmentConfiguration.settings = new ControlSetting[]{setting};
        }

        mSegmentGroup.isPartOfControl = true;
        mSegmentGroup.segmentSelected = new Runnable() {
            @Override
            public void run() {
                PumpSpeedLimitationMode selectedMode = PumpSpeedLimitation.findMode(mSegmentGroup.getSelectedValue());
                if (selectedMode != null)
                {
                    if (selectedMode.getValidOptions().length > 1)
                    {
                        // Switching to a multi-option mode resets to 60 percent. "always" stores
                        // code 2 and "idle-only" stores code 6.
                        sendUpdate("60");
                    }
                    else if (selectedMode.getValidOptions().length == 1)
                    {
                        PumpSpeedLimitationModeOption[] options = selectedMode.getValidOptions();
                        // "no-limit" sends its only percentage, "100", which maps back to code 0.
                        sendUpdate(String.valueOf(options[0].getText()));
                    }
                }
            }
        };
        mSegmentGroup.prepareControl(segmentConfiguration);
    }

    private void sendUpdate(String newSliderValue)
    {
        if (mSetting == null)
        {
            return;
        }

        // An invalid pair yields "", and that empty string is still sent as the update.
        String selectedValue = PumpSpeedLimitation.getSelectedValue(mSegmentGroup.getSelectedValue(), newSliderValue);

        HashMap<String, String> updates = new HashMap<>();
        updates.put(mSetting.name, selectedValue);
        mRootContainer.update(updates);
    }

    private String[] getLabelParts(String label)
    {
        if (label == null)
        {
            return new String[0];
        }

        // Pattern.quote is needed because an unquoted "$" is the regex end anchor and would not
        // split. "Limit$None$Always$Idle" gives four fragments.
        String[] fragments = label.split(Pattern.quote("$"));
        if (fragments.length > 0)
        {
            return fragments;
        }
        else
        {
            // Reached for labels made only of separators, such as "$". Split drops trailing empty
            // strings and returns no fragments.
            return new String[0];
        }
    }
}
