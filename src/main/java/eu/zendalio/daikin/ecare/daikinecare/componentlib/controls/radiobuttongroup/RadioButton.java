/*
 * One selectable option row: it inflates its own layout, shows an option's text and optional icon,
 * keeps the option's value, and recolors its label when it is selected. Every constructor inflates
 * that layout, and setData and setSelected depend on it to find their child views by id. The
 * selected state itself is held by the base view, and this class only changes the label color to
 * match it.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.radiobuttongroup;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.BorderedLinearLayout;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSettingPossibleValue;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class RadioButton extends BorderedLinearLayout
{
    /**
     * Value of the option from the last setData call; null until setData has run.
     */
    private String mValue;

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RadioButton(Context context) 
    {
        super(context);
        init();
    }

    public RadioButton (Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }

    /**
     * Empty text hides the label. Otherwise the text is parsed as HTML, and a space and subText
     * are appended when subText is non-null and non-empty. In that case String.format turns the
     * parsed HTML into plain text, so no markup styling is shown.
     */
    public void setData(ControlSettingPossibleValue item)
    {
        mValue = item.value;
        ImageView icon = getIcon();
        TextView label = getLabel();
        if (item.text.isEmpty())
        {
            label.setVisibility(View.GONE);
        }
        else
        {
            if(item.subText != null && !item.subText.equals("")) {
                label.setText(String.format("%s %s", Html.fromHtml(item.text), item.subText));
            } else {
                label.setText(Html.fromHtml(item.text));
            }
            label.setVisibility(View.VISIBLE);
        }
        if (item.icon != null)
        {
            // Turns the icon name into a drawable name, e.g. "fan-speed" becomes "ic_fan_speed",
            // and looks it up in the application's package. A null icon leaves the layout's image
            // as it is.
            String editedString = "ic_"+item.icon.replace("-", "_");
            icon.setImageResource(getResources().getIdentifier(editedString , "drawable", MyApplication.getAppContext().getPackageName()));
        }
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

    private ImageView getIcon()
    {
        return findViewById(androidx.media.R.id.icon);
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.control_radiobutton, this);
        setClickable(true);
    }
}
