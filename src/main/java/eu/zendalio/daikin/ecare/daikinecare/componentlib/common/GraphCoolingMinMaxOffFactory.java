/*
 * Builds the "graphcoolingminmaxoff" control: a GraphCoolingMinMaxOff is created with the root
 * container, prepared from the configuration, and the prepared result is returned; subpage layouts
 * are ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingminmaxoff.GraphCoolingMinMaxOff;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class GraphCoolingMinMaxOffFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration,
                                      LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        GraphCoolingMinMaxOff graph = new GraphCoolingMinMaxOff(container);
        return graph.prepareControl(controlConfiguration);
    }
}
