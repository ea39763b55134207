/*
 * A single selectable label in a tier of shackles, whose text is also its value. It keeps the tier
 * index given to setData, and it recolors its label after every selected or enabled change. The
 * label color follows a fixed priority: selected first, then enabled, then disabled.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroupshackle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.BorderedLinearLayout;

/**
 * View that visual represents a single shackle for when displaying multiple shackles but that
 * represent the value of one setting.
 */
public class SegmentShackle extends BorderedLinearLayout {
    /**
     * The tier index of this shackle.
     */
    private int mTierIndex;

    /**
     * Each constructor inflates the shackle layout right away, so the label TextView exists before
     * setData or getLabel look it up.
     */
    public SegmentShackle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SegmentShackle(Context context) {
        super(context);
        init();
    }

    public SegmentShackle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The label is written into the TextView, and getLabel reads it back from there, so this text
     * is the value that callers compare and join.
     */
    public void setData(String label, int tierIndex) {
        getLabelTextView().setText(label);
        mTierIndex = tierIndex;
    }

    public int getTierIndex() {
        return mTierIndex;
    }

    /**
     * The state is stored by the superclass before the color is worked out, because
     * determineTextColor reads it back through isSelected and isEnabled.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        determineTextColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        determineTextColor();
    }

    /**
     * Selected beats enabled, so a shackle that is selected but disabled still shows the selected
     * color. Only a shackle that is neither selected nor enabled gets the border color.
     */
    private void determineTextColor() {
        TextView labelTextView = getLabelTextView();
        if (isSelected()) {
            labelTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDaikinBlue));
            return;
        }

        if (isEnabled()) {
            labelTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSectionHeader));
            return;
        }

        labelTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBorder));
    }

    /**
     * Returns whatever text the label shows now, so changing the label text also changes the value
     * this shackle stands for.
     */
    public String getLabel() {
        return getLabelTextView().getText().toString();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_segmentshackle, this);
    }

    private TextView getLabelTextView() {
        return (TextView) findViewById(R.id.label);
    }

}
