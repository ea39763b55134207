/*
 * Builds the "graphminmaxoff" control: a GraphMinMaxOff is created with the root container and the
 * value its prepareControl returns is passed back; subpage layouts are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmaxoff.GraphMinMaxOff;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class GraphMinMaxOffFactory extends ControlFactory {
    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        GraphMinMaxOff graph = new GraphMinMaxOff(container);
        return graph.prepareControl(controlConfiguration);
    }
}
