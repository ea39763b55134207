/*
 * Turns the first setting of a control configuration into a spinner. Its possible values' texts
 * become the items, and the entry whose value equals the selected value is preselected, or the
 * first entry if none matches. Picking an item sends a one-entry map from the setting name to that
 * item's value to mRootContainer.update. The spinner is looked up in the layout that init
 * inflates, so that layout must exist before prepareControl runs. The two parallel lists keep
 * texts and values at matching indexes, so a spinner position maps straight to a value.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.dropdowngroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import java.util.HashMap;
import java.util.LinkedList;

public class DropDownGroup extends ConfigurableControl {
    private LinkedList<String> mPossibleText;
    private LinkedList<String> mPossibleValues;

    public DropDownGroup(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public DropDownGroup(Context context) { super(context); }
    public DropDownGroup(Context context, AttributeSet attrs) { super(context, attrs); }

    public ConfigurableControl prepareControl(ControlConfiguration config) {
        // With no settings the control comes back unchanged, with no adapter or listener attached
        // to the spinner.
        if (config.settings.length == 0)
            return this;

        ControlSetting singleSetting = config.settings[0]; // Dropdown control uses only the first setting.
        mSettingName = singleSetting.name;

        // Fill the lists of spinner possible values and texts
        mPossibleText = new LinkedList<>();
        // Texts and values are appended in the same order, so index i in both lists refers to the
        // same possible value; the selection listener relies on this.
        mPossibleValues = new LinkedList<>();

        for (ControlSettingPossibleValue posVal : singleSetting.possibleValues) {
            mPossibleText.add(posVal.text);
            mPossibleValues.add(posVal.value);
        }

        Spinner spinner = getSpinner();
        ArrayAdapter arrayAdapter = new ArrayAdapter(
            getContext(),
            R.layout.control_dropdowngroup_item,
            mPossibleText.toArray(new String[0]));

        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        spinner.setAdapter(arrayAdapter);

        // Linear search for the index of the value equal to selectedValue: for values [a, b, c]
        // with b selected it stops at 1. With no match, position ends equal to
        // possibleValues.length.
        int position = 0;
        for (ControlSettingPossibleValue posVal : singleSetting.possibleValues) {
            if (posVal.value.equals(singleSetting.selectedValue))
                break;

            position++;
        }
        // An unmatched selected value falls back to the first item; passing false selects without
        // animation.
        if (position >= singleSetting.possibleValues.length)
            spinner.setSelection(0, false);
        else
            spinner.setSelection(position, false);

        // Each later selection is turned into a one-entry map and pushed to the root container.
        spinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    HashMap newSettings = new HashMap<String, String>();
                    // The spinner position indexes mPossibleValues directly, which holds because
                    // both lists were filled in the same loop.
                    newSettings.put(mSettingName, mPossibleValues.get(position));

                    mRootContainer.update(newSettings);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            }
        );

        return this;
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_dropdowngroup, this);
    }

    private Spinner getSpinner() {
        return findViewById(R.id.spinner);
    }
}
