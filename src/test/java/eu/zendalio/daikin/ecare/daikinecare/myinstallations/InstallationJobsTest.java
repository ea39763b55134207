/*
 * Robolectric tests that sign in, open the installations hub and drive the list, the installation
 * detail, a lead's registration through the wizard, an offline copy and the e-config card against
 * the seeded Backend. Private helpers chain the screens (hub, then a list, then a detail) and wait
 * for asynchronous loads before asserting. The static helpers rows, tapRow, toolbarMenu and texts
 * are shared with HemAndAssistanceJobsTest. Each test starts from a fresh seed, and the @After
 * undoes the offline test's changes to global state.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfigLaunchActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorSelectScopeActivity;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.MyInstallationsActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowLeadInstallationDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.EconfigPdfWrapper;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.ShadowPdfDocument;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.Wizard;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepServicePartnerActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.RefrigerantChargeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The installations hub and list, the detail, keeping it offline, leads, the e-config card; e-doctor from the detail. */
@RunWith(RobolectricTestRunner.class)
public class InstallationJobsTest {

    /**
     * The list assertions expect exactly the seeded installations and leads, so the server is
     * reseeded before each test.
     */
    @Before
    public void seed() throws Exception {
        Backend.fresh();
    }

    /**
     * A system property and a static field both outlive a test in the same JVM. After the offline
     * test points backend.url at an unreachable port, this calls Backend.server() again and sets
     * the online flag back, so the next test starts online.
     */
    @After
    public void backOnline() throws Exception {
        Backend.server();
        ConnectionState.currentlyOnline = true;
    }

    /** Signs in and opens the installations hub from the home screen's tile. */
    private static InstallationsPreselectActivity hub() {
        HomeActivity home = Journey.signIn();
        home.findViewById(R.id.myInstallationSection).performClick();
        return Journey.next(home, InstallationsPreselectActivity.class);
    }

    /** Taps the hub's tile with that title and waits for the list screen and its first rows. */
    private static MyInstallationsActivity list(InstallationsPreselectActivity hub, int tile) {
        // The tile is found by its title text, and the list counts as ready once it has at least
        // one row.
        Journey.click(hub, hub.getString(tile));
        MyInstallationsActivity list = Journey.next(hub, MyInstallationsActivity.class);
        Backend.waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    static List<String> rows(MyInstallationsActivity list) {
        ListView listView = list.findViewById(R.id.installationsListView);
        List<String> ids = new ArrayList<>();
        // Reads the adapter, not the child views, so rows scrolled off screen are included, in the
        // adapter's order.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) ids.add(((Installation) listView.getAdapter().getItem(i)).id);
        return ids;
    }

    static void tapRow(MyInstallationsActivity list, String id) {
        ListView listView = list.findViewById(R.id.installationsListView);
        // The id must be in the list; the view is made by the adapter for that position, and the
        // position also serves as the row id.
        int position = rows(list).indexOf(id);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    static Menu toolbarMenu(Activity activity) {
        // The toolbar is looked up by appcompat's action bar id, and its menu holds the screen's
        // items such as search, download and quit.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the detail of an installation from the list of all installations and waits for it. */
    private static ShowInstallationDetailActivity detail(InstallationsPreselectActivity hub, String id) {
        // The detail is always reached through the list of all installations, and it counts as
        // loaded once its content view is visible.
        MyInstallationsActivity all = list(hub, R.string.inst_tile_all_installations);
        tapRow(all, id);
        ShowInstallationDetailActivity detail = Journey.next(all, ShowInstallationDetailActivity.class);
        Backend.waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return detail;
    }

    static List<String> texts(View view, List<String> into) {
        // Buttons and edit fields are TextViews too, so their labels are collected as well; the
        // same list is filled and returned, which lets callers pass a fresh one inline.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Waits until the e-config card has the server's answer on the model and shows the last configuration. */
    private static void waitForEconfigCard(Activity detail) {
        // The year shown comes from the seeded configuration answer; until that answer is applied
        // the text does not contain it.
        Backend.waitFor(() -> text(detail, R.id.textLastChanged).contains("2024"));
    }

    /** Taps the card's PDF button and returns the viewer intent the app starts for the downloaded file. */
    private static Intent openPdf(Activity detail) {
        detail.findViewById(R.id.openPdfButton).performClick();
        Intent[] viewer = new Intent[1];
        // A one-element array carries the intent out of the lambda. Each getNextStartedActivity
        // call removes the intent it returns, so the wait keeps the first one found.
        Backend.waitFor(() -> (viewer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        return viewer[0];
    }

    @Test
    public void listShowsTheSeededInstallationsAndAFilterAndASearchNarrowIt() {
        InstallationsPreselectActivity hub = hub();
        MyInstallationsActivity all = list(hub, R.string.inst_tile_all_installations);
        // The list shows the four installations followed by the two leads, each group in
        // descending id order as seeded.
        assertEquals(List.of("inst-2004", "inst-2003", "inst-2002", "inst-2001", "lead-2002", "lead-2001"), rows(all));

        SearchView search = (SearchView) toolbarMenu(all).findItem(R.id.search).getActionView();
        // Passing true submits the query, and the filtered rows arrive asynchronously, so the test
        // waits for exactly the matching installation.
        search.setQuery("jones", true);
        Backend.waitFor(() -> rows(all).equals(List.of("inst-2003")));

        // Going back to the same hub, the error-codes tile opens a list with only the installation
        // that has errors, titled after the tile.
        MyInstallationsActivity errors = list(hub, R.string.inst_tile_error_codes);
        assertEquals(List.of("inst-2001"), rows(errors));
        assertEquals(hub.getString(R.string.inst_tile_error_codes), errors.getTitle().toString());
    }

    @Test
    public void detailShowsTheUnitsWarrantyAndPartner() {
        ShowInstallationDetailActivity detail = detail(hub(), "inst-2001");
        assertEquals("Active \"Heat pump Basic\"", detail.getTitle().toString());
        List<String> units = texts(detail.findViewById(R.id.headerUnitsList), new ArrayList<>());
        assertTrue(units.containsAll(List.of("EHBH08DA6V", "SN-I-2001", "ODU-HP08", "SN-O-2001", "EKHWS200D3V3", "SN-T-2001")));
        assertTrue(text(detail, R.id.textWarrantyOnPartsEndDate).contains("2029"));
        assertTrue(text(detail, R.id.textWarrantyOnLabourEndDate).contains("2026"));
        assertEquals("John Smith", text(detail, R.id.textName));
        assertEquals("+44 20 7946 0101", text(detail, R.id.buttonCallPartner));

        ImageView image = detail.findViewById(R.id.list_item_installation_image);
        // The installation's image loads asynchronously, and the wait ends once the ImageView
        // holds a bitmap.
        Backend.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void edoctorFromTheDetailOpensASessionForTheInstallationsUnits() throws Exception {
        ShowInstallationDetailActivity detail = detail(hub(), "inst-2001");
        detail.findViewById(R.id.openEdoctorButton).performClick();
        EdoctorSelectScopeActivity scopes = Journey.next(detail, EdoctorSelectScopeActivity.class);
        assertEquals("Altherma 3 H HT", scopes.getTitle().toString());
        // The newest session is the last in the server's array, and its scanned units must include
        // the detail's indoor model and its tank serial.
        JsonArray sessions = Backend.server().state.getAsJsonObject("edoctor").getAsJsonArray("sessions");
        String units = sessions.get(sessions.size() - 1).getAsJsonObject().get("scannedUnits").toString();
        assertTrue(units, units.contains("EHBH08DA6V") && units.contains("SN-T-2001"));
    }

    @Test
    public void anInstallationKeptOfflineOpensWithTheServerDownUntilRemoved() throws Exception {
        InstallationsPreselectActivity hub = hub();
        ShowInstallationDetailActivity detail = detail(hub, "inst-2001");
        // The download item is tapped only after the e-config card has loaded, and the wait ends
        // when the item's title changes to the delete text, which marks the copy as stored.
        waitForEconfigCard(detail);
        MenuItem download = toolbarMenu(detail).findItem(R.id.download);
        toolbarMenu(detail).performIdentifierAction(R.id.download, 0);
        Backend.waitFor(() -> download.getTitle().toString().equals(detail.getString(R.string.delete_offline_download)));
        assertTrue(new File(EconfigPdfWrapper.getStorageDirectory(), "inst-2001.pdf").exists());

        // With the server unreachable, the list falls back to the installations kept offline,
        // which here is only this one.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        MyInstallationsActivity offlineList = list(hub, R.string.inst_tile_all_installations);
        assertEquals(List.of("inst-2001"), rows(offlineList));
        tapRow(offlineList, "inst-2001");
        ShowInstallationDetailActivity offline = Journey.next(offlineList, ShowInstallationDetailActivity.class);
        Backend.waitFor(() -> offline.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.offlineBar).getVisibility());
        assertTrue(texts(offline.findViewById(R.id.headerUnitsList), new ArrayList<>()).contains("SN-I-2001"));
        // The stored PDF opens from local storage even while offline.
        assertTrue(openPdf(offline).getData().getPath().endsWith("inst-2001.pdf"));

        // The same menu item now deletes the offline copy; the detail screen then closes and the
        // stored PDF is gone.
        toolbarMenu(offline).performIdentifierAction(R.id.download, 0);
        Backend.waitFor(offline::isFinishing);
        assertFalse(new File(EconfigPdfWrapper.getStorageDirectory(), "inst-2001.pdf").exists());
    }

    /**
     * The PDF shadows are there because the wizard's publish step builds a PDF document, which
     * Robolectric cannot do otherwise.
     */
    @Test
    @Config(shadows = {ShadowPdfDocument.class, ShadowPdfDocument.ShadowPage.class})
    public void aLeadOpensAndIsRegisteredThroughTheWizard() throws Exception {
        MyInstallationsActivity leads = list(hub(), R.string.inst_tile_leads);
        assertEquals(List.of("lead-2002", "lead-2001"), rows(leads));
        tapRow(leads, "lead-2001");
        ShowLeadInstallationDetailActivity lead = Journey.next(leads, ShowLeadInstallationDetailActivity.class);
        Backend.waitFor(() -> lead.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Heat pump Basic", text(lead, R.id.list_item_installation_text_product_range));
        assertTrue(texts(lead.findViewById(R.id.headerUnitsList), new ArrayList<>()).contains("ODU-HP08"));

        lead.findViewById(R.id.registerButton).performClick();
        InstallationStepScanUnitsActivity units = Wizard.next(lead, InstallationStepScanUnitsActivity.class);
        List<String> shown = texts(units.findViewById(android.R.id.content), new ArrayList<>());
        assertTrue(shown.containsAll(List.of("Heat pump Basic", "Cambridge", "EHBH08DA6V", "ODU-HP08")));
        // the lead's units get their serial numbers
        for (Object[] unit : new Object[][]{{R.string.unit_type_indoor, "EHBH08DA6V", "SN-L-1"}, {R.string.unit_type_outdoor, "ODU-HP08", "SN-L-2"}}) {
            Wizard.row(units, (int) unit[0]).findViewById(R.id.buttonManualEntry).performClick();
            Wizard.type(units, (String) unit[1], (String) unit[2]);
            // The row is found again inside the wait because the serial shows only after the row
            // has been refreshed.
            Backend.waitFor(() -> unit[2].equals(((TextView) Wizard.row(units, (int) unit[0]).findViewById(R.id.textSerialValue)).getText().toString()));
        }

        RefrigerantChargeActivity refrigerant = Wizard.nextStep(units, RefrigerantChargeActivity.class);
        InstallationStepServicePartnerActivity partner = Wizard.toServicePartner(refrigerant, "Station Road", "5", "CB2 1TN Cambridge");
        Wizard.click(partner, R.string.inst_next_step);
        Wizard.publish();
        Backend.waitFor(partner::isFinishing);

        // the result goes back through the lead to the list, which opens the new installation and lists the lead no more
        Wizard.handBack(lead, units, partner);
        assertTrue(lead.isFinishing());
        Wizard.handBack(leads, lead);
        ShowInstallationDetailActivity detail = Journey.next(leads, ShowInstallationDetailActivity.class);
        Backend.waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Ada Lovelace", text(detail, R.id.textName));
        assertTrue(texts(detail.findViewById(R.id.content), new ArrayList<>()).containsAll(List.of("EHBH08DA6V", "SN-L-1", "ODU-HP08", "SN-L-2")));
        // The registered lead is dropped from the leads list, leaving only the other lead.
        Backend.waitFor(() -> rows(leads).equals(List.of("lead-2002")));
    }

    @Test
    public void theEconfigCardOpensTheConfiguratorAndDownloadsThePdf() throws Exception {
        ShowInstallationDetailActivity detail = detail(hub(), "inst-2001");
        waitForEconfigCard(detail);
        detail.findViewById(R.id.openEconfigButton).performClick();
        // Opening the configurator starts its launch screen and sets the static state manager's
        // installation id and indoor model before that screen runs.
        assertEquals(EconfigLaunchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("inst-2001", EconfigurationStateManager.getInstallationId());
        assertEquals("EHBH08DA6V", EconfigurationStateManager.modelNumber);

        Intent viewer = openPdf(detail);
        File pdf = new File(EconfigPdfWrapper.getStorageDirectory(), "inst-2001.pdf");
        assertTrue(viewer.getData().getPath().endsWith(pdf.getName()));
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as text
        // for its header and the checklist line.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("Parameter checklist EHBH08DA6V inst-2001"));
    }
}
