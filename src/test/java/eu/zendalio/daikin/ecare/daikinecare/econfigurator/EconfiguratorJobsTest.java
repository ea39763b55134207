/*
 * Runs the e-configurator end to end under Robolectric against a StubServer whose JSON state the
 * tests seed, alter and read back. Each test signs in through Journey and opens the configurator
 * from the home tile. Robolectric only records started activities, so the tests build each next
 * screen by hand from its intent. Loads and saves are asynchronous, so the tests poll with
 * Backend.waitFor. After each change the configurator puts a new object into
 * RouterState.currentEconfiguration, and waitForNewConfiguration waits for that swap.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.dropdowngroup.DropDownGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.EditableGraph;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.Graph;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph.GraphSlider;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingcurve.GraphCoolingCurve;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingminmaxoff.GraphCoolingMinMaxOff;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphheatingcurve.GraphHeatingCurve;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmax.GraphMinMax;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmaxmiddle.GraphMinMaxMiddle;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphminmaxoff.GraphMinMaxOff;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.pumpspeedlimitationslider.PumpSpeedLimitationSlider;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.radiobuttongroup.RadioButtonGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.sectionlabel.SectionLabel;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup.Segment;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroup.SegmentGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.segmentgroupshackle.SegmentGroupShackle;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup.EditableSliderGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.slidergroup.SliderGroup;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.subpagelabel.SubpageLabel;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfigLaunchActivity;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfiguratorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.RootContainer;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.RouterState;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.components.MatrixComponent;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.components.ParameterChecklistComponent;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Econfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests.EconfigMode;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.EconfigPdfWrapper;
import eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator.ConfigurationStorageActivity;
import eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator.UsbConfigurationStorageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** The e-configurator jobs against the stand-in: model search and recent configurations, configuring a unit, the checklist PDF and the files for the unit. */
@RunWith(RobolectricTestRunner.class)
public class EconfiguratorJobsTest {
    /**
     * A fresh server comes from Backend.fresh for each test. Tests edit server.state before
     * opening screens, and read the saved configurations from it through stored().
     */
    private StubServer server;
    private EconfiguratorOverviewActivity overview;

    /** Signs in, then opens the e-configurator from its home tile and waits for the recent configurations. */
    @Before
    public void openTheConfigurator() throws IOException {
        server = Backend.fresh();
        // This mode is static and outlives the activities, so it is set before sign-in. In easy
        // mode, pages flagged advanced are left out, which the empty-page test relies on.
        EconfigurationStateManager.mode = EconfigMode.Easy;
        HomeActivity home = Journey.signIn();
        home.findViewById(R.id.econfigSection).performClick();
        overview = Journey.next(home, EconfiguratorOverviewActivity.class);
        LinearLayout recent = overview.findViewById(R.id.recentConfigurations);
        // The overview loads the recent configurations asynchronously; openFirstRecent and the
        // list assertions need the rows to be present.
        Backend.waitFor(() -> recent.getChildCount() > 0);
    }

    /** The launch screen loads the configuration and hands over to the configurator screen. */
    private static RootContainer launch(Intent launch) {
        return Journey.next(Robolectric.buildActivity(EconfigLaunchActivity.class, launch).setup().get(), RootContainer.class);
    }

    /** Opens the first recent configuration, as a tap on its row does. */
    private RootContainer openFirstRecent() {
        LinearLayout recent = overview.findViewById(R.id.recentConfigurations);
        recent.getChildAt(0).findViewById(R.id.parent).performClick();
        // The row's click only records the start of the launch activity. The started intent is
        // taken from the application's shadow and launched by hand.
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void waitForNewConfiguration(Runnable change) {
        // Compared by reference: the wait ends only once a different Econfiguration object has
        // been stored, so a change that updated the current one in place would never satisfy it.
        Econfiguration before = RouterState.currentEconfiguration;
        change.run();
        Backend.waitFor(() -> RouterState.currentEconfiguration != before);
    }

    /** The control views of the page's n-th child, a section. */
    private static ViewGroup controls(RootContainer screen, int child) {
        // In the pages tested here, index 0 is a SubpageLabel, so sections start at 1. Each
        // section keeps its controls under childLayout.
        return ((LinearLayout) screen.findViewById(R.id.pageContainer)).getChildAt(child).findViewById(R.id.childLayout);
    }

    /** Runs an editor the control started for a result, and hands its result back to the configurator screen. */
    private static <T extends Activity> void edit(RootContainer screen, Class<T> editor, java.util.function.Consumer<T> change) {
        // Must follow the click on the control's edit button, which starts the editor for a
        // result. Robolectric records that intent without opening anything, so the editor is built
        // from it here.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        T activity = Robolectric.buildActivity(editor, started.intent).setup().get();
        change.accept(activity);
        // The back press sets the editor's result. Forwarding it through receiveResult calls the
        // screen's onActivityResult, and the wait covers the round trip that replaces the
        // configuration.
        activity.onBackPressed();
        waitForNewConfiguration(() -> shadowOf(screen).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
    }

    private JsonObject stored(String id) {
        // Scans the server's econfig_configurations list by id and gives null when none matches,
        // so a caller chaining getAsJsonObject would then throw a NullPointerException.
        for (JsonElement c : LoginEndpoints.list(server, "econfig_configurations")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** In easy mode a configuration whose pages are all advanced has none: the configurator opens on an empty page. */
    @Test
    public void aConfigurationWithoutPagesOpensOnAnEmptyPage() {
        // The template is edited on the server before the configuration is opened, so the loaded
        // pages already carry the advanced flag.
        for (JsonElement page : server.state.getAsJsonObject("econfig_template").getAsJsonArray("pages")) {
            page.getAsJsonObject().addProperty("advanced", true);
        }
        RootContainer screen = openFirstRecent();
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.pageContainer)).getChildCount());
    }

    @Test
    public void aSearchFindsASeededModelAndTheRecentListShowsTheConfigurations() {
        LinearLayout recent = overview.findViewById(R.id.recentConfigurations);
        assertEquals(2, recent.getChildCount());
        // Row 0 is the configuration that openFirstRecent opens, stored on the server as
        // inst-2001; its date is shown as day/month/year.
        assertEquals("EHBH08DA6V", text(recent.getChildAt(0), R.id.modelNumberTextView));
        assertEquals("20/11/2026", text(recent.getChildAt(0), R.id.dateTextView));
        assertEquals("EHBH11DA6V", text(recent.getChildAt(1), R.id.modelNumberTextView));

        EditText search = overview.findViewById(R.id.searchField);
        search.setText("ehbh11");
        // The IME search action starts the search. The lower-case query finds only EHBH11DA6V, so
        // the match ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout results = overview.findViewById(R.id.searchResults);
        Backend.waitFor(() -> results.getChildCount() > 0);
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        // Choosing a result records its model number in the static EconfigurationStateManager and
        // starts the launch activity, which this test does not follow.
        assertEquals(EconfigLaunchActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        assertEquals("EHBH11DA6V", EconfigurationStateManager.modelNumber);
    }

    @Test
    public void thePagesShowTheirControlsChangesAreStoredAndShownOnReopeningAndTheModeSwitchesThePages() {
        RootContainer screen = openFirstRecent();
        LinearLayout page = screen.findViewById(R.id.pageContainer);
        assertEquals("Space heating", screen.getTitle().toString());
        // The five children are the SubpageLabel at index 0, then the sections read through
        // controls().
        assertEquals(5, page.getChildCount());
        assertTrue(page.getChildAt(0) instanceof SubpageLabel);
        assertEquals("Water temperature", text(page.getChildAt(2), R.id.titleTextView));
        ViewGroup operation = controls(screen, 1);
        assertTrue(operation.getChildAt(1) instanceof RadioButtonGroup);
        assertTrue(operation.getChildAt(2) instanceof DropDownGroup);
        ViewGroup water = controls(screen, 2);
        // The seeded comfort temperature is 42; it is later changed to 47 and checked on the
        // server and after reopening.
        assertEquals("42", ((Graph) water.getChildAt(0).findViewById(R.id.graph)).leftAxisLowerSetting.selectedValue);
        assertTrue(water.getChildAt(1) instanceof GraphHeatingCurve);
        assertTrue(water.getChildAt(2) instanceof GraphMinMaxOff);
        assertTrue(controls(screen, 4).getChildAt(0) instanceof PumpSpeedLimitationSlider);

        ViewGroup modes = ((SegmentGroup) operation.getChildAt(0)).findViewById(R.id.container);
        // The third segment of the first control is the "auto" operation mode, as the stored
        // SpaceOperationMode shows below.
        waitForNewConfiguration(() -> modes.getChildAt(2).performClick());
        controls(screen, 4).getChildAt(1).findViewById(R.id.editButton).performClick();
        // Each plus press adds one minute here: the seeded PumpOverrunTime of 10, shown by the
        // checklist test, becomes 12.
        edit(screen, EditableSliderGroup.class, slider -> {
            slider.onPlusButtonClick(null);
            slider.onPlusButtonClick(null);
        });
        controls(screen, 2).getChildAt(0).findViewById(R.id.editButton).performClick();
        // Moving the lower handle of the left slider to 47 sets
        // SpaceHeatingLeavingWaterTemperatureComfort, which the graph holds as
        // leftAxisLowerSetting.
        edit(screen, EditableGraph.class, graph -> ((GraphSlider) graph.findViewById(R.id.leftSlider)).setLowerValue(47));
        // These values are read from the server's state, which proves that each change was saved
        // and not only kept on screen.
        JsonObject settings = stored("inst-2001").getAsJsonObject("settings");
        assertEquals("auto", settings.get("SpaceOperationMode").getAsString());
        assertEquals("12", settings.get("PumpOverrunTime").getAsString());
        assertEquals("47", settings.get("SpaceHeatingLeavingWaterTemperatureComfort").getAsString());

        RootContainer reopened = openFirstRecent();
        assertEquals("auto", ((SegmentGroup) controls(reopened, 1).getChildAt(0)).getSelectedValue());
        assertEquals("47", ((Graph) controls(reopened, 2).getChildAt(0).findViewById(R.id.graph)).leftAxisLowerSetting.selectedValue);
        // The slider row shows the stored minutes with their suffix.
        assertEquals("12 min", text(controls(reopened, 4).getChildAt(1), R.id.valueTextView));

        reopened.onOptionsItemSelected(new RoboMenuItem(R.id.changeMode));
        // Idling the main looper runs the pending work, so the mode dialog is shown before
        // ShadowDialog looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog modeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the dialog is advanced mode. Choosing it saves the mode on the server and
        // reloads the configuration with its advanced pages.
        waitForNewConfiguration(() -> modeDialog.getListView().performItemClick(null, 1, 1));
        assertEquals("advanced", stored("inst-2001").get("mode").getAsString());
        String[] titles = Arrays.stream(RouterState.currentEconfiguration.pages).map(p -> p.title).toArray(String[]::new);
        assertArrayEquals(new String[] {"Space heating", "Cooling", "Domestic hot water", "Checklist"}, titles);
        // Menu.FIRST + i selects page i of the current page list; in advanced mode, 1 is Cooling
        // and 2 is Domestic hot water.
        reopened.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        assertTrue(controls(reopened, 1).getChildAt(0) instanceof GraphCoolingMinMaxOff);
        assertTrue(controls(reopened, 1).getChildAt(1) instanceof GraphCoolingCurve);
        assertTrue(controls(reopened, 2).getChildAt(0) instanceof SegmentGroupShackle);
        reopened.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        assertTrue(controls(reopened, 1).getChildAt(0) instanceof GraphMinMaxMiddle);
        assertTrue(controls(reopened, 1).getChildAt(1) instanceof SliderGroup);
    }

    @Test
    public void theChecklistPdfIsOpenedAndTheFilesForTheUnitAreHandedToTheRemoteConfigurator() throws IOException {
        RootContainer screen = openFirstRecent();
        // In easy mode Menu.FIRST + 1 opens the Checklist page, whose first view is the checklist
        // component.
        screen.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        ParameterChecklistComponent checklist = (ParameterChecklistComponent) ((LinearLayout) screen.findViewById(R.id.pageContainer)).getChildAt(0);
        // The checklist fills its matrices asynchronously, so the rows are read only after the
        // first child appears.
        Backend.waitFor(() -> checklist.getChildCount() > 0);
        MatrixComponent matrix = (MatrixComponent) checklist.getChildAt(0);
        assertEquals("01", text(matrix, R.id.titleTextView));
        ViewGroup rows = matrix.findViewById(R.id.matrixContainer);
        // Row 0, column 2 holds the comfort temperature, and row 3, column 1 holds the overrun
        // time. The test pins 42 on colorDaikinBlue and the seeded 10 on red.
        TextView comfort = ((ViewGroup) rows.getChildAt(0)).getChildAt(2).findViewById(R.id.updatedValueTextView);
        TextView overrun = ((ViewGroup) rows.getChildAt(3)).getChildAt(1).findViewById(R.id.updatedValueTextView);
        assertEquals("42", comfort.getText().toString());
        assertEquals(screen.getColor(R.color.colorDaikinBlue), ((ColorDrawable) comfort.getBackground()).getColor());
        assertEquals("10", overrun.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) overrun.getBackground()).getColor());

        screen.findViewById(R.id.downloadPdfButton).performClick();
        // The PDF is built in the background before the viewer is started. Peeking waits for that
        // start without removing the intent from the queue, so it can still be taken next.
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is named after the configuration id. ISO-8859-1 maps each byte to one
        // character, so the binary parts of the PDF decode without loss and the text operators can
        // be searched.
        String pdf = new String(Files.readAllBytes(new File(EconfigPdfWrapper.getStorageDirectory(), "inst-2001.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // In the PDF string literal, the parentheses of "(changed)" are escaped with a backslash,
        // written here as \\( and \\); Tj is the operator that draws the string.
        assertTrue(pdf.contains("(1.2.1 SpaceHeatingLeavingWaterTemperatureComfort: 42 \u00b0C \\(changed\\)) Tj"));

        screen.findViewById(R.id.applyConfigurationButton).performClick();
        ConfigurationStorageActivity storage = Journey.next(screen, ConfigurationStorageActivity.class);
        // The storage choices appear only after an asynchronous step, so the USB tile is clicked
        // once the layout is visible.
        Backend.waitFor(() -> storage.findViewById(R.id.selectStorageLayout).getVisibility() == View.VISIBLE);
        storage.findViewById(R.id.usbTile).performClick();
        assertEquals(UsbConfigurationStorageActivity.class.getName(), shadowOf(storage).getNextStartedActivity().getComponent().getClassName());
        // The files for the USB screen come from the static ConfigurationFiles holder. unit.cfg
        // comes first, with the installation id, then a file of Key=Value setting lines.
        File[] files = UsbConfigurationStorageActivity.ConfigurationFiles.getData();
        assertEquals("unit.cfg", files[0].getName());
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("installation=inst-2001\n"));
        assertTrue(new String(Files.readAllBytes(files[1].toPath()), StandardCharsets.UTF_8).contains("SpaceHeatingLeavingWaterTemperatureComfort=42\n"));
    }
}
