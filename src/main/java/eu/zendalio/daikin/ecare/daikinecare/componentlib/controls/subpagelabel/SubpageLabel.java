package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.subpagelabel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;

/**
 * Header of a sub-page (a tab of a configuration page); it only shows the tab title.
 */
public class SubpageLabel extends ConfigurableControl
{
    public SubpageLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SubpageLabel(Context context)
    {
        super(context);
    }

    public SubpageLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration controlUIData)
    {
        TextView title = findViewById(R.id.titleTextView);
        title.setText(controlUIData.label);
        return this;
    }

    @Override
    protected void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.control_subpagelabel, this);
    }
}
