/*
 * Tests the configurator screen by storing a configuration parsed from JSON in RouterState's
 * static fields, then building the activity with Robolectric and reading the views it creates.
 * setUp runs before each test and fills those fields before the test builds the activity. A test
 * that needs other data, like the second one, overwrites the configuration before its own build.
 * With no page chosen, the first test expects the first page, "Heating", to be shown.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.dropdowngroup.DropDownGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmax.GraphMinMax;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.radiobuttongroup.RadioButtonGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.sectionlabel.SectionLabel;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup.SegmentGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.subpagelabel.SubpageLabel;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.RouterState;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Econfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;

/** The configurator screen builds the chosen page of the server's configuration into sub-pages, sections and controls. */
@RunWith(RobolectricTestRunner.class)
public class RootContainerTest {
    /**
     * There are two pages. The first has one sub-page with two sections: "Operation", with five
     * controls (one of them of a type the screen does not know), and "Empty", with none. The
     * second page has no sub-pages. The test counts below depend on this shape.
     */
    private static final String CONFIGURATION = "{\"pages\":["
            + "{\"nav-title\":\"Heating\",\"Name\":\"heating\",\"sub-pages\":[{\"tab-title\":\"Space heating\",\"sections\":["
            + "{\"title\":\"Operation\",\"popup-text\":\"\",\"controls\":["
            + "{\"type\":\"segment\",\"label\":\"Mode\",\"settings\":[{\"name\":\"mode\",\"selected-value\":\"auto\",\"possible-values\":["
            + "{\"value\":\"heat\",\"text\":\"Heat\"},{\"value\":\"auto\",\"text\":\"Auto\"}]}]},"
            + "{\"type\":\"radiobutton\",\"label\":\"Emitter\",\"settings\":[{\"name\":\"emitter\",\"selected-value\":\"floor\",\"possible-values\":["
            + "{\"value\":\"floor\",\"text\":\"Floor heating\"},{\"value\":\"radiator\",\"text\":\"Radiator\"}]}]},"
            + "{\"type\":\"dropdown\",\"label\":\"Pump\",\"settings\":[{\"name\":\"pump\",\"selected-value\":\"2\",\"possible-values\":["
            + "{\"value\":\"1\",\"text\":\"Low\"},{\"value\":\"2\",\"text\":\"High\"}]}]},"
            + "{\"type\":\"no-such-control\",\"label\":\"Unknown\",\"settings\":[]},"
            + "{\"type\":\"graphminmax\",\"label\":\"Water temperature\",\"settings\":["
            + "{\"name\":\"LeavingWaterTemperatureComfort\",\"selected-value\":\"45\",\"min-value\":25,\"max-value\":55,\"suffix\":\"&deg;C\"},"
            + "{\"name\":\"LeavingWaterTemperatureEco\",\"selected-value\":\"35\",\"min-value\":25,\"max-value\":55,\"suffix\":\"&deg;C\"}]}]},"
            + "{\"title\":\"Empty\",\"popup-text\":\"\",\"controls\":[]}]}]},"
            + "{\"nav-title\":\"Checklist\",\"Name\":\"breadcrumb\",\"sub-pages\":[]}]}";

    @Before
    public void setUp() throws IOException {
        // Resets the backend so that every test starts from the same server data.
        Backend.fresh();
        RouterState.currentEconfiguration = new Gson().fromJson(CONFIGURATION, Econfiguration.class);
        // The chosen page is cleared because a static field can keep a value set by an earlier
        // test.
        RouterState.currentEconfigurationPage = null;
    }

    @Test
    public void aPageShowsItsSubPagesSectionsAndTheControlsItKnows() {
        RootContainer screen = Robolectric.buildActivity(RootContainer.class).setup().get();
        LinearLayout page = screen.findViewById(R.id.pageContainer);

        // There are two children, not three: the sub-page label and the "Operation" section. The
        // "Empty" section, which has no controls, adds no view to the page.
        assertEquals(2, page.getChildCount());
        assertEquals("Space heating", ((TextView) page.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        SectionLabel section = (SectionLabel) page.getChildAt(1);
        assertEquals("Operation", ((TextView) section.findViewById(R.id.titleTextView)).getText().toString());
        // The section's popup-text is the empty string, so the screen hides its info button.
        assertEquals(View.GONE, section.findViewById(R.id.infoButton_layout).getVisibility());

        ViewGroup controls = section.findViewById(R.id.childLayout);
        // Four of the five controls appear. The "no-such-control" entry adds no view, so the graph
        // control that follows it moves up to index 3.
        assertEquals(4, controls.getChildCount());
        assertTrue(page.getChildAt(0) instanceof SubpageLabel);
        SegmentGroup mode = (SegmentGroup) controls.getChildAt(0);
        // The segment shows the setting's selected-value, "auto", not its first possible value.
        assertEquals("auto", mode.getSelectedValue());
        assertTrue(controls.getChildAt(1) instanceof RadioButtonGroup);
        Spinner pump = ((DropDownGroup) controls.getChildAt(2)).findViewById(R.id.spinner);
        // For the pump, selected-value "2" is the second entry of possible-values, so the spinner
        // sits at zero-based position 1.
        assertEquals(1, pump.getSelectedItemPosition());
        assertTrue(controls.getChildAt(3) instanceof GraphMinMax);
        // The activity title comes from the shown page's nav-title.
        assertEquals("Heating", screen.getTitle().toString());
    }

    /** A configuration without its page list: the screen opens, its menu offers the mode alone, and the up button is no page. */
    @Test
    public void aConfigurationWithoutPagesOffersTheModeAlone() {
        // Only applicationScheme is given, so the screen must open with no page list at all.
        RouterState.currentEconfiguration = new Gson().fromJson("{\"applicationScheme\":\"heating\"}", Econfiguration.class);
        RootContainer screen = Robolectric.buildActivity(RootContainer.class).setup().get();
        // The PopupMenu only supplies a real Menu instance, because the test calls the menu
        // callback itself.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);

        // No entries are added for pages, so the menu holds a single item.
        assertEquals(1, menu.size());
        // A false result means the activity leaves the home item unhandled instead of opening a
        // page for it.
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // With no pages, nothing is added to the page container.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.pageContainer)).getChildCount());
    }
}
