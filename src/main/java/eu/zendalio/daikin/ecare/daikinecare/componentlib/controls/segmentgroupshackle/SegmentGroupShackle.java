package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroupshackle;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * Control that shows a (logical) group of shackles that represent more than one setting.
 */
public class SegmentGroupShackle extends ConfigurableControl {

    /**
     * The number of tiers.
     */
    private static int numberOfTiers = 3;

    /**
     * The options that are available.
     * These are the options (possible values) that are actually matching the possible values of the ControlSetting.
     */
    private LinkedList<String> mAvailableOptions;
    /**
     * Map of <possible_option_text(key, value)>.
     */
    private HashMap<String, String> mPossibleData;
    /**
     * Maps the tier index to the list of shackles.
     */
    private HashMap<Integer, LinkedList<SegmentShackle>> mShackles;

    public SegmentGroupShackle(Context context) {
        super(context);
    }

    public SegmentGroupShackle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentGroupShackle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds one tier of shackles per "$"-separated part of the option texts, so only settings[0]
     * is used. For an empty settings array the control is returned with no shackles, and the maps
     * stay null.
     */
    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration) {
        // If no settings provided we'll stop here, nothing to be displayed.
        if (controlConfiguration.settings.length == 0) return this;

        // Initialize fields.
        mPossibleData = new HashMap<>();
        mShackles = new HashMap<>();
        mAvailableOptions = new LinkedList<>();

        // Get the control setting configuration for this control.
        ControlSetting controlSetting = controlConfiguration.settings[0];
        mSettingName = controlSetting.name;

        // Set labels for each tier.
        setTierTitles(controlConfiguration.label);

        // We'll add the option to all tier lists as each shackle will determine in itself whether or not is should be shown or enabled.
        LinkedList<String> tier1Options = new LinkedList<>();
        LinkedList<String> tier2Options = new LinkedList<>();
        LinkedList<String> tier3Options = new LinkedList<>();

        // Each tier list keeps the first-seen order of distinct values. With "A$1" and "A$2", tier
        // 0 gets [A] and tier 1 gets [1, 2].
        for (ControlSettingPossibleValue option : controlSetting.possibleValues) {
            // Get the values that are present in the shackle setting name.
            String[] optionValues = option.splitShackleValue();
            // First add the data to the available options.
            mAvailableOptions.add(option.text);
            mPossibleData.put(option.text, option.value);
            // Then add the possible values to its respective lists.
            processOptions(tier1Options, optionValues, 0);
            processOptions(tier2Options, optionValues, 1);
            processOptions(tier3Options, optionValues, 2);
        }

        // Create the shackles for each tier.
        createShackle(getTier1Container(), tier1Options, 0);
        createShackle(getTier2Container(), tier2Options, 1);
        createShackle(getTier3Container(), tier3Options, 2);

        // Tier 0 is only selected here. Each later tier is first re-enabled against the joined
        // prefix of the earlier tiers, and then selected.
        ControlSettingPossibleValue possibleValue = controlSetting.findPossibleValueForSelectedValue();

        if (possibleValue != null) {
            // Use the possible values from the selected value to get and show the selection.
            String[] optionValues = possibleValue.splitShackleValue();

            String tierValue = "";
            for (int i = 0; i < optionValues.length; i++) {
                if (i > 0) {
                    processShacklesFromTier(i, tierValue);
                    // The tier value is appended after processShacklesFromTier, because that call
                    // needs only the values of the tiers before tier i.
                    tierValue += "$" + optionValues[i];
                } else {
                    tierValue += optionValues[i];
                }
                setValueForTier(i, optionValues[i]);
            }
        }

        return this;
    }

    private void setTierTitles(String tierValue) {
        // The "$" is quoted because split takes a regex, where a bare "$" would match end of
        // input. A label with any number of parts other than three clears all three titles.
        String[] values = tierValue.split(Pattern.quote("$"));

        TextView tier1Label = getTier1Label();
        TextView tier2Label = getTier2Label();
        TextView tier3Label = getTier3Label();

        if (values.length == 3) {
            tier1Label.setText(values[0]);
            tier2Label.setText(values[1]);
            tier3Label.setText(values[2]);
        } else {
            tier1Label.setText("");
            tier2Label.setText("");
            tier3Label.setText("");
        }
    }

    private void setValueForTier(int tier, String value) {
        LinkedList<SegmentShackle> shackles = mShackles.get(tier);
        if (shackles == null) return;

        for (SegmentShackle s : shackles) {
            // At most one shackle per tier can match, since createShackle adds each distinct label
            // only once.
            boolean matches = s.getLabel().equals(value);
            s.setSelected(matches);
        }
    }

    /**
     * This method will set all the necessary data for all the shackles and its respective
     * choices within the given tier.
     *
     * @param tier             The tier whose shackles are processed.
     * @param currentTierValue The joined selected values of all the previous tiers.
     */
    private void processShacklesFromTier(int tier, String currentTierValue) {
        LinkedList<SegmentShackle> shackles = mShackles.get(tier);
        if (shackles == null) return;

        for (SegmentShackle s : shackles) {
            s.setSelected(false);
            // The prefix is matched with startsWith and has no trailing separator, so "A$1" also
            // enables for an option "A$10$x".
            String select = currentTierValue + "$" + (s.getLabel());

            // If there is (at least) one available option that starts with the selected value of all the previous
            // tiers, we'll enable the given shackle.
            boolean hasAvailableOptions = prefixHasAvailableOptions(select);
            if (hasAvailableOptions) {
                s.setEnabled(true);
                continue;
            }

            // No options matched, so we'll set the shackle to disabled
            s.setEnabled(false);
        }
    }

    private boolean prefixHasAvailableOptions(String prefix) {
        // Check each available option if it starts with the given prefix value.
        for (String option : mAvailableOptions) {
            if (option.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In this method we will filter out all of the values of the possible values belonging to a given tier.
     * We'll do this by calling this method for each tier.
     *
     * @param optionsList  The distinct option values collected for the tier.
     * @param optionValues The values that are present in the shackle setting name.
     * @param tier         The tier for which you are processing the options.
     */
    private void processOptions(LinkedList<String> optionsList, String[] optionValues, int tier) {
        // If this option has more values than defined with the tier
        // we'll get the value from the shackle name and add it to
        // the list of options.
        if (optionValues.length > tier) {
            String tierOptionValue = optionValues[tier];
            if (!optionsList.contains(tierOptionValue)) {
                optionsList.add(tierOptionValue);
            }
        }
    }

    /**
     * Shackles above tier 0 start disabled and become enabled only through
     * processShacklesFromTier, once a lower tier has a selection.
     */
    private void createShackle(LinearLayout container, LinkedList<String> list, int tier) {
        for (String option : list) {
            SegmentShackle shackle = new SegmentShackle(getContext());
            shackle.setData(option, tier);
            shackle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SegmentShackle shackle = (SegmentShackle) view;
                    shackleClicked(shackle);
                }
            });

            // Set shackle to false here so it gets enabled clicking its parent's shackle.
            if (tier > 0) {
                shackle.setEnabled(false);
            }

            container.addView(shackle);

            addShackleTo(tier, shackle);
        }
    }

    private void shackleClicked(SegmentShackle shackle) {
        shackle.setSelected(true);
        int tier = shackle.getTierIndex();

        // First we'll deselect all other view/shackles within the same tier.
        deselectAllOtherShacklesInTier(shackle, tier);

        // Then we'll deselect all of the shackles for all the higher tiers.
        String currentValue = getCurrentValueUntil(tier);
        deselectAllHigherTiers(tier, currentValue);

        // Then auto-select the shackle of the next tier if only one is enabled there.
        setSelected(shackle, tier);

        // Then update the value on the control container if the selected values matches one of the possible values.
        if (mPossibleData.containsKey(currentValue)) {
            HashMap<String, String> settings = new HashMap<>();
            settings.put(mSettingName, mPossibleData.get(currentValue));
            mRootContainer.update(settings);
        }
    }

    private void setSelected(SegmentShackle shackle, int tier) {
        LinkedList<SegmentShackle> shacklesInNextTier = mShackles.get(tier + 1);
        if (shacklesInNextTier == null) return;
        LinkedList<SegmentShackle> enablesInNextTier = new LinkedList<>();

        // Get all the shackles in the next tier that are enabled.
        for (SegmentShackle s : shacklesInNextTier) {
            if (s.isEnabled()) {
                enablesInNextTier.add(s);
            }
        }

        // This is the last possible value, so we'll automatically select this value so we don't
        // need the user to do a click action.
        if (enablesInNextTier.size() == 1) {
            SegmentShackle onlyEnabledShackle = enablesInNextTier.get(0);
            // The shackle is already enabled, since only enabled shackles are collected. The click
            // handler sets it selected again.
            onlyEnabledShackle.setEnabled(true);
            onlyEnabledShackle.setSelected(true);
            shackleClicked(onlyEnabledShackle);
        }
    }

    private void deselectAllOtherShacklesInTier(SegmentShackle exceptionShackle, int tier) {
        LinkedList<SegmentShackle> shacklesOfTier = mShackles.get(tier);

        if (shacklesOfTier == null) return;

        for (SegmentShackle s : shacklesOfTier) {
            if (s == exceptionShackle) continue;

            s.setSelected(false);
        }
    }

    private void deselectAllHigherTiers(int higherThisTier, String currentValue) {
        // The loop is capped by numberOfTiers (3), which matches the three containers built in
        // prepareControl.
        for (int tier = higherThisTier + 1; tier < numberOfTiers; tier++) {
            processShacklesFromTier(tier, currentValue);
        }
    }

    private String getCurrentValueUntil(int tier) {
        LinkedList<String> currentValues = new LinkedList<>();
        for (int i = 0; i <= tier; i++) {
            currentValues.add(getCurrentValueOf(i));
        }

        return TextUtils.join("$", currentValues);
    }

    private String getCurrentValueOf(int tier) {
        LinkedList<SegmentShackle> shackles = mShackles.get(tier);

        String value = "";
        if (shackles == null) return value;

        // Labels of every selected shackle are concatenated. Callers rely on at most one being
        // selected per tier, or the joined value will not match any option.
        for (SegmentShackle s : shackles) {
            if (!s.isSelected()) continue;

            value += s.getLabel();
        }

        return value;
    }

    private void addShackleTo(int tier, SegmentShackle shackle) {
        LinkedList<SegmentShackle> list = mShackles.get(tier);
        if (list == null) {
            list = new LinkedList<>();
        }
        list.add(shackle);

        mShackles.remove(tier);
        mShackles.put(tier, list);
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_segmentgroupshackle, this);
    }

    private LinearLayout getTier1Container() {
        return (LinearLayout) findViewById(R.id.tier1Container);
    }

    private LinearLayout getTier2Container() {
        return (LinearLayout) findViewById(R.id.tier2Container);
    }

    private LinearLayout getTier3Container() {
        return (LinearLayout) findViewById(R.id.tier3Container);
    }

    private TextView getTier1Label() {
        return (TextView) findViewById(R.id.tier1Label);
    }

    private TextView getTier2Label() {
        return (TextView) findViewById(R.id.tier2Label);
    }

    private TextView getTier3Label() {
        return (TextView) findViewById(R.id.tier3Label);
    }
}
