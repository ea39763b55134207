/*
 * Builds the "segment" control: a SegmentGroup is created with the root container and the value
 * its prepareControl returns is passed back; subpage layouts are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup.SegmentGroup;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class SegmentGroupFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        SegmentGroup segmentGroup = new SegmentGroup(container);
        return segmentGroup.prepareControl(controlConfiguration);
    }
}
