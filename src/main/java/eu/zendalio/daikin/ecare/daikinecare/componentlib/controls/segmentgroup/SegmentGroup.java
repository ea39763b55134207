/*
 * Builds a horizontal segmented choice from the first setting of a control configuration, with one
 * Segment per possible value inside the inflated container. A click clears all segments and
 * selects the clicked one. It then sends the value to mRootContainer, or, when isPartOfControl is
 * set, skips the update and leaves the value to be read through getSelectedValue. The
 * segmentSelected callback runs after either path. Segment widths depend on how many values the
 * setting has.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

import java.util.HashMap;
import java.util.LinkedList;

public class SegmentGroup extends ConfigurableControl {
    /**
     * Optional callback run after each click, once the new selection is in place; when it is null,
     * no callback runs.
     */
    public Runnable segmentSelected;

    /**
     * When true, clicks change the selection without sending an update. Each click reads this flag
     * at the moment it happens.
     */
    public boolean isPartOfControl = false;

    public SegmentGroup(Context context) {
        super(context);
    }

    public SegmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Segments built by the last prepareControl call. The list is null until prepareControl finds
     * a setting, and getSelectedValue needs it to be non-null.
     */
    private LinkedList<Segment> mSegments;
    private LinearLayout mContainer;

    public ConfigurableControl prepareControl(ControlConfiguration controlUIData) {
        TextView title = findViewById(R.id.title);
        mContainer = findViewById(eu.zendalio.daikin.ecare.daikinecare.R.id.container);
        if (controlUIData.label.isEmpty()) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(controlUIData.label);
        }

        // Only the first setting is used. A repeated call adds more segments to the container
        // without clearing it, and it replaces the list the click handlers walk.
        if (controlUIData.settings != null && controlUIData.settings.length != 0) {
            ControlSetting setting = controlUIData.settings[0];
            mSettingName = setting.name;

            mSegments = new LinkedList<>();
            for (ControlSettingPossibleValue configuration : setting.possibleValues) {
                Segment item = new Segment(this.getContext());
                item.setData(configuration);
                if (configuration.value.equals(setting.selectedValue)) {
                    item.setSelected(true);
                }
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Segment segment = (Segment) v;
                        for (Segment seg : mSegments) {
                            seg.setSelected(false);
                        }
                        segment.setSelected(true);
                        if(!isPartOfControl){
                            HashMap<String, String> hash = new HashMap<>();
                            hash.put(mSettingName, segment.getValue());
                            mRootContainer.update(hash);
                        }
                        if(segmentSelected != null)
                            segmentSelected.run();
                    }
                });
                // With more than two values, every segment gets width 0 and weight 1, so the row
                // is split evenly, e.g. four values each take a quarter of the container.
                if (setting.possibleValues.length > 2) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    item.setLayoutParams(params);
                } else {
                    // With two or fewer segments, use a fixed width.
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(Math.round(CanvasDpHelper.convertToDp(140)), LinearLayout.LayoutParams.MATCH_PARENT);
                    item.setLayoutParams(params);
                }
                mSegments.add(item);
                mContainer.addView(item);
            }
        }
        return this;
    }

    /**
     * Returns the value of the first selected segment in list order. It returns an empty string
     * when none is selected, e.g. before any click when no value matched the setting's current
     * value.
     */
    public String getSelectedValue() {
        LinkedList<Segment> selectedSegments = new LinkedList<>();
        for (Segment segment : mSegments) {
            if (segment.isSelected()) {
                selectedSegments.add(segment);
            }
        }
        if (selectedSegments.size() > 0) {
            Segment selected = selectedSegments.get(0);
            return selected.getValue();
        }
        return "";
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(eu.zendalio.daikin.ecare.daikinecare.R.layout.control_segmentgroup, this);
    }

    private void setSegmentWidth(Segment s) {

    }
}
