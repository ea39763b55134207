/*
 * Builds the "graphcoolingcurve" control by constructing a GraphCoolingCurve with the root
 * container and returning the result of its prepareControl; the subpage layouts are not used.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingcurve.GraphCoolingCurve;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class GraphCoolingCurveFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        GraphCoolingCurve graph = new GraphCoolingCurve(container);
        return graph.prepareControl(controlConfiguration);
    }
}
