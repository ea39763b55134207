/*
 * One option cell of a segmented control: it inflates its own layout, shows an option's text and
 * keeps its value. Selection is held by the base view, and setSelected only switches the label
 * between the selected and unselected colors. Every constructor inflates the layout, which setData
 * and setSelected need in order to find the label.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.BorderedLinearLayout;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;

public class Segment extends BorderedLinearLayout
{
    /**
     * Value from the last setData call; null until setData has run.
     */
    private String mValue;

    public Segment(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Segment(Context context)
    {
        super(context);
        init();
    }

    public Segment (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Unlike RadioButton, the text is shown as it is, without HTML parsing, and empty text does
     * not hide the label.
     */
    public void setData(ControlSettingPossibleValue item)
    {
        mValue = item.value;

        TextView label = getLabel();
        label.setText(item.text);
    }

    public String getValue()
    {
        return mValue;
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);

        TextView label = getLabel();
        if (selected)
        {
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDaikinBlue));
        }
        else
        {
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSectionHeader));
        }
    }

    private TextView getLabel()
    {
        return findViewById(R.id.label);
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.control_segment, this);
        setClickable(true);
    }
}
