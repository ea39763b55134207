/*
 * Builds the "graphheatingcurve" control by constructing a GraphHeatingCurve with the root
 * container and returning the result of its prepareControl; the subpage layouts are not used.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphheatingcurve.GraphHeatingCurve;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;

import java.util.LinkedList;

class GraphHeatingCurveFactory extends ControlFactory {

    @Override
    public ConfigurableControl create(ControlConfiguration controlConfiguration, LinkedList<LinearLayout> subpageLayouts, RootContainer container) {
        GraphHeatingCurve graph = new GraphHeatingCurve(container);
        return graph.prepareControl(controlConfiguration);
    }
}
