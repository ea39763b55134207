/*
 * Builds the "graphminmaxmiddle" control: a GraphMinMaxMiddle is created with the root container,
 * prepared from the configuration, and the prepared result is returned; subpage layouts are
 * ignored.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmaxmiddle.GraphMinMaxMiddle;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class GraphMinMaxMiddleFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration,
                                      LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        GraphMinMaxMiddle graph = new GraphMinMaxMiddle(container);
        return graph.prepareControl(controlConfiguration);
    }
}
