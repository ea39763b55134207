/*
 * Builds the "segmentshackle" control: a SegmentGroupShackle is created with the root container,
 * prepared from the configuration, and the prepared result is returned; subpage layouts are
 * ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroupshackle.SegmentGroupShackle;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class SegmentGroupShackleFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        SegmentGroupShackle segmentGroup = new SegmentGroupShackle(container);
        return segmentGroup.prepareControl(controlConfiguration);
    }
}
