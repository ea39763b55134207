/*
 * Builds graph controls directly on a plain host activity, feeds them ControlSetting lists through
 * prepareControl, and reads the resulting Graph view's axis settings and position calculator. One
 * test follows the heating curve into EditableGraph, which the control's edit button starts, and
 * reads the map the editor returns. The German-locale test swaps the JVM default locale and
 * restores it in finally.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.EditableGraph;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.Graph;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingcurve.GraphCoolingCurve;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphheatingcurve.GraphHeatingCurve;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmax.GraphMinMax;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

/** Graph controls: settings go to axes by their name, values map to positions, and the editor returns them (a heating curve's offset relative to its low water temperature). */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * Only the name, value, range and degree suffix are set on each setting.
     */
    private static ControlSetting setting(String name, String selected, float min, float max) {
        ControlSetting setting = new ControlSetting();
        setting.name = name;
        setting.selectedValue = selected;
        setting.minimumValue = min;
        setting.maximumValue = max;
        setting.suffix = "&deg;C";
        return setting;
    }

    private static ControlConfiguration configuration(ControlSetting... settings) {
        ControlConfiguration configuration = new ControlConfiguration();
        configuration.label = "Water temperature";
        configuration.sectionTitle = "Heating";
        configuration.settings = settings;
        return configuration;
    }

    /** A heating curve's low water 35 (25-40) and high water 45 (30-55) degrees, with the offset. */
    private static ControlConfiguration heatingCurve(String offset) {
        return configuration(setting("LeavingWaterLowTemperatureWater", "35", 25, 40), setting("LeavingWaterOffset", offset, -5, 5),
                setting("LeavingWaterHighTemperatureWater", "45", 30, 55));
    }

    /** Shows the control on the host; the value its graph's right axis then shows. */
    private static String rightAxisValue(Activity host, GraphControl control, ControlConfiguration configuration) {
        // prepareControl runs before the view is attached. Idling the main looper then runs the
        // layout and any posted work, so the Graph's axis settings are filled by the time they are
        // read.
        control.prepareControl(configuration);
        host.setContentView(control);
        shadowOf(Looper.getMainLooper()).idle();
        // For a curve control the right axis shows the low water temperature plus the offset: 35
        // and -2 give "33".
        return ((Graph) control.findViewById(R.id.graph)).rightAxisSetting.selectedValue;
    }

    @Test
    public void settingsGoToTheirAxesAndValuesToPositionsFromBottomToTop() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GraphMinMax control = new GraphMinMax(host);
        control.prepareControl(configuration(
                setting("LeavingWaterTemperatureComfort", "45", 25, 55), setting("LeavingWaterTemperatureEco", "35", 25, 55)));
        host.setContentView(control);
        shadowOf(Looper.getMainLooper()).idle();

        Graph graph = control.findViewById(R.id.graph);
        // The first setting lands in the left axis's lower slot and the second on the right axis,
        // which is coloured green.
        assertEquals("LeavingWaterTemperatureComfort", graph.leftAxisLowerSetting.name);
        assertEquals("LeavingWaterTemperatureEco", graph.rightAxisSetting.name);
        assertEquals(R.color.colorGreen, graph.rightAxisSetting.color);
        // Screen y grows downwards, so the graph's bottom edge is its top position plus its
        // height.
        float bottom = graph.getGraphAreaYPosition() + graph.getGraphAreaHeight();
        // Positions are linear over the 25 to 55 range. 25 maps to the bottom, 55 to the top, and
        // 40, halfway, to the middle, each within 0.01 pixel.
        assertEquals(bottom, graph.positionCalculator.calculateOnYAxis(25f), 0.01);
        assertEquals(graph.getGraphAreaYPosition(), graph.positionCalculator.calculateOnYAxis(55f), 0.01);
        assertEquals((bottom + graph.getGraphAreaYPosition()) / 2, graph.positionCalculator.calculateOnYAxis(40f), 0.01);
    }

    @Test
    public void theHeatingCurveShowsTheOffsetAsATemperatureAndTheEditorReturnsItAsAnOffset() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GraphHeatingCurve control = new GraphHeatingCurve(host);
        // The control shows 33 on its axis but keeps the offset setting at -2.
        assertEquals("33", rightAxisValue(host, control, heatingCurve("-2")));

        // The edit button starts EditableGraph for a result. Robolectric does not launch started
        // activities by itself, so the test takes the intent from the host's shadow and builds the
        // editor from it.
        control.findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        EditableGraph editor = Robolectric.buildActivity(EditableGraph.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.onBackPressed();

        Map<?, ?> changed = (Map<?, ?>) shadowOf(editor).getResultIntent().getSerializableExtra(IntentKey.ChangedSettings);
        // The editor hands back the offset as "-2", not the 33 the axis showed. It leaves the two
        // water temperatures at 35 and 45.
        assertEquals("-2", changed.get("LeavingWaterOffset"));
        assertEquals("35", changed.get("LeavingWaterLowTemperatureWater"));
        assertEquals("45", changed.get("LeavingWaterHighTemperatureWater"));
    }

    /** With a decimal comma in the device's locale, a curve's shown temperature still reads as a number. */
    @Test
    public void theCurvesShowAFractionalTemperatureInAGermanLocale() {
        Locale given = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma, so text formatted with the default locale
        // would read "32,5".
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // On the heating curve 35 plus -2.5 is 32.5, and on the cooling curve 18 plus 2.5 is
            // 20.5. Both must keep a decimal point.
            assertEquals("32.5", rightAxisValue(host, new GraphHeatingCurve(host), heatingCurve("-2.5")));
            assertEquals("20.5", rightAxisValue(host, new GraphCoolingCurve(host), configuration(
                    setting("CoolingLowTemperatureWater", "18", 5, 22), setting("CoolingOffset", "2.5", -5, 5),
                    setting("CoolingHighTemperatureWater", "22", 10, 25))));
        } finally {
            // Restoring the saved default keeps the German locale from reaching other tests in the
            // same JVM.
            Locale.setDefault(given);
        }
    }
}
