/*
 * Builds the "SubpageLabelView" control by constructing a SubpageLabel with the root container and
 * returning the result of its prepareControl; the subpage layouts are not used.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.subpagelabel.SubpageLabel;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class SubpageLabelFactory extends ControlFactory{

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration,
                                      LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        SubpageLabel label = new SubpageLabel(container);
        return label.prepareControl(controlConfiguration);
    }
}
