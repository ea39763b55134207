/*
 * Builds the "SectionLabelView" control. Unlike the other factories, it forwards the subpage
 * layouts to prepareControl, and these are null when ControlResolver's three-argument initControl
 * is used.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.sectionlabel.SectionLabel;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class SectionLabelFactory extends ControlFactory{

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayout, RootContainer container) {
        SectionLabel section = new SectionLabel(container);
        return section.prepareControl(controlConfiguration, subpageLayout);
    }
}
