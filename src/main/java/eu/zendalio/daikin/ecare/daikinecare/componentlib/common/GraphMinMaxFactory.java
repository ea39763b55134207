/*
 * Builds the "graphminmax" control: a GraphMinMax is created with the root container and the value
 * prepareControl returns is passed back; subpage layouts are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmax.GraphMinMax;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class GraphMinMaxFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        GraphMinMax graph = new GraphMinMax(container);
        return graph.prepareControl(controlConfiguration);
    }
}
