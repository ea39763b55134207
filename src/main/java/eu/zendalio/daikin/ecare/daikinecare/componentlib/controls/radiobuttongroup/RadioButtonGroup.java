/*
 * Builds a single-choice list from the first setting of a control configuration: a title, then one
 * RadioButton per possible value inside the inflated container. prepareControl creates the buttons
 * and keeps them in mRadioButtons. Each click handler walks that list to clear the old choice
 * before it marks the clicked button. A click also sends the chosen value to mRootContainer as a
 * one-entry map keyed by the setting name.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.radiobuttongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import java.util.HashMap;
import java.util.LinkedList;

public class RadioButtonGroup extends ConfigurableControl
{

    public RadioButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
    }

    public RadioButtonGroup(Context context) 
    {
        super(context);
    }

    public RadioButtonGroup (Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    /**
     * Buttons built by the last prepareControl call. The list stays null when the configuration
     * has no settings.
     */
    private LinkedList<RadioButton> mRadioButtons;


    public ConfigurableControl prepareControl(ControlConfiguration controlUIData) {
        TextView title = findViewById(R.id.title);
        if (controlUIData.label.isEmpty())
        {
            title.setVisibility(View.GONE);
        }
        else
        {
            title.setVisibility(View.VISIBLE);
            title.setText(controlUIData.label);
        }

        // Only the first setting is used, and with no settings only the title is shown. Nothing is
        // removed from the container first, so a repeated call adds another set of buttons and
        // replaces the list the click handlers walk.
        if(controlUIData.settings != null && controlUIData.settings.length != 0) {
            ControlSetting setting = controlUIData.settings[0];
            this.mSettingName = setting.name;
            LinearLayout container = findViewById(eu.zendalio.daikin.ecare.daikinecare.R.id.container);
            mRadioButtons = new LinkedList<>();

            for (ControlSettingPossibleValue configuration : setting.possibleValues) {
                RadioButton item = new RadioButton(this.getContext());
                item.setData(configuration);
                // Any option whose value equals the setting's current value starts selected, so
                // duplicate values would start with more than one button selected.
                if(configuration.value.equals(setting.selectedValue)) {
                    item.setSelected(true);
                }

                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        RadioButton button = (RadioButton) v;
                        for (RadioButton rb : mRadioButtons)
                        {
                            rb.setSelected(false);
                        }
                        // The update runs after every button has been cleared and before the
                        // clicked button is selected again.
                        HashMap<String, String> hash = new HashMap<>();
                        hash.put(mSettingName, button.getValue());
                        mRootContainer.update(hash);
                        button.setSelected(true);
                    }
                });
                mRadioButtons.add(item);
                container.addView(item);
            }
        }
        return this;
    }

    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(eu.zendalio.daikin.ecare.daikinecare.R.layout.control_radiobuttongroup, this);
    }
}
