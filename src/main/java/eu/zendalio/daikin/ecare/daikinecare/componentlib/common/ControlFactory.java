/*
 * One builder per control kind: ControlResolver keeps one instance per name and calls create,
 * which must return the prepared control; subpageLayouts may be null.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

abstract class ControlFactory {

    public abstract ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container);
}
