package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

/**
 * Base for controls built from a ControlConfiguration; every constructor calls init so subclasses
 * can set up views.
 */
public class ConfigurableControl extends LinearLayout {

    protected RootContainer mRootContainer;
    protected String mSettingName;

    public ConfigurableControl(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        init();
    }

    public ConfigurableControl(Context context) {
        super(context);

        init();
    }

    public ConfigurableControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public void setRootContainer( RootContainer container)
    {
        mRootContainer = container;
    }

    /**
     * Fills the control from its configuration. A control with nothing to configure stays as it
     * is; subclasses override this and return the view to place.
     */
    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration)
    {
        return this;
    }

    /**
     * Runs from inside the superclass constructor path, before subclass field initialisers have
     * run.
     */
    protected void init()
    {

    }
}
