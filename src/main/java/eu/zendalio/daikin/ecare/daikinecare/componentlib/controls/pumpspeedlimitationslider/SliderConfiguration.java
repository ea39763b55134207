/*
 * Slider bounds, step and current value, plus the chosen segment value. It is Serializable so it
 * can travel as an Intent extra.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider;

import java.io.Serializable;

public class SliderConfiguration implements Serializable
{
    public float minimum = (float)0.0;
    public float maximum = (float)0.0;
    public float selectedValue = (float)0.0;
    public float step = (float)0.0;
    public String selectedSegmentValue = "";
}
