/*
 * Covers registrations kept on the device instead of being sent. One test saves a half-filled
 * wizard for later, resumes it from the incomplete list with its values, and discards it. The
 * other test submits while the network is gone, checks that nothing reached the server, then
 * resumes the draft online and publishes it. Both use incomplete() to open the hub's incomplete
 * list and wait for an expected row count. backOnline undoes the offline state after each test,
 * because the second test changes a static flag and the backend URL.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.MyInstallationsActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepProjectLocationActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepServicePartnerActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.RefrigerantChargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** Registrations kept on the device: saved for later, resumed, discarded; submitted offline, published back online. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, ShadowPdfDocument.ShadowPage.class})
public class SaveForLaterTest {

    // Clicks the incomplete tile, builds the list screen and waits until its adapter holds the
    // expected number of rows; waiting for 0 only passes once a draft is gone.
    private static ListView incomplete(InstallationsPreselectActivity hub, int expected) {
        Wizard.click(hub, R.string.inst_tile_incomplete);
        MyInstallationsActivity list = Journey.next(hub, MyInstallationsActivity.class);
        ListView rows = list.findViewById(R.id.installationsListView);
        Backend.waitFor(() -> rows.getAdapter().getCount() == expected);
        return rows;
    }

    // ConnectionState.currentlyOnline is static and outlives a test, so a test that ends offline
    // would leave later tests offline; @After runs even when the test fails.
    @After
    public void backOnline() throws Exception {
        Backend.server();
        ConnectionState.currentlyOnline = true;
    }

    @Test
    public void aRegistrationSavedForLaterResumesWithItsValuesAndIsDiscarded() throws Exception {
        Backend.fresh();
        InstallationsPreselectActivity hub = Wizard.hub();
        InstallationStepScanUnitsActivity units = Wizard.add(hub);
        Wizard.scanUnits(units);
        RefrigerantChargeActivity refrigerant = Wizard.nextStep(units, RefrigerantChargeActivity.class);
        InstallationStepProjectLocationActivity location = Wizard.nextStep(refrigerant, InstallationStepProjectLocationActivity.class);
        Wizard.address(location, "Baker Street", "221", "SW1A 1AA London");
        // Choice 1 saves the draft for later; handBack then passes the location step's result back
        // to the hub through step 1's intent.
        Wizard.quit(location, 1);
        Wizard.handBack(hub, units, location);

        ListView rows = incomplete(hub, 1);
        // Position 0 is the one saved draft; clicking it makes the list start step 1 with that
        // draft.
        rows.performItemClick(null, 0, 0);
        // The ListView's context is the list activity, which is the caller of the resumed step.
        MyInstallationsActivity list = (MyInstallationsActivity) rows.getContext();
        InstallationStepScanUnitsActivity resumed = Wizard.next(list, InstallationStepScanUnitsActivity.class);
        // The resumed step restores its units asynchronously, so the test waits for the outdoor
        // serial before reading the indoor one.
        Backend.waitFor(() -> "SN-O-1".contentEquals(((TextView) Wizard.row(resumed, R.string.unit_type_outdoor).findViewById(R.id.textSerialValue)).getText()));
        assertEquals("SN-I-1", ((TextView) Wizard.row(resumed, R.string.unit_type_indoor).findViewById(R.id.textSerialValue)).getText().toString());
        RefrigerantChargeActivity again = Wizard.nextStep(resumed, RefrigerantChargeActivity.class);
        InstallationStepProjectLocationActivity place = Wizard.nextStep(again, InstallationStepProjectLocationActivity.class);
        // The four fields are joined into one string; the country was not typed in this test, so
        // it must still show on the resumed screen.
        assertEquals("Baker Street 221 SW1A 1AA London GB", text(place, R.id.editTextStreet) + " " + text(place, R.id.editTextStreetNumber) + " "
                + text(place, R.id.autoCompletePlaces) + " " + text(place, R.id.autoCompleteCountry));

        // Choice 0 discards the draft, after which the incomplete list must be empty.
        Wizard.quit(place, 0);
        // This time the list activity started the resumed step, so the result goes back to it and
        // not to the hub.
        Wizard.handBack(list, resumed, place);
        incomplete(hub, 0);
    }

    @Test
    public void aRegistrationSubmittedOfflineIsPublishedBackOnline() throws Exception {
        StubServer server = Backend.fresh();
        // The count taken beforehand lets the offline phase prove that nothing reached the server,
        // and the online phase that exactly one installation did.
        int before = LoginEndpoints.list(server, "installations").size();
        InstallationsPreselectActivity hub = Wizard.hub();
        InstallationStepScanUnitsActivity units = Wizard.add(hub);
        Wizard.scanUnits(units);
        // Given an address, toServicePartner fills every step on the way and ends on self service.
        InstallationStepServicePartnerActivity partner = Wizard.toServicePartner(Wizard.nextStep(units, RefrigerantChargeActivity.class), "Baker Street", "221", "SW1A 1AA London");

        // the network goes while the last step is open: the submit keeps the registration on the device
        System.setProperty("backend.url", "http://127.0.0.1:9");
        // This delivers the connectivity broadcast to the receivers the partner step registered;
        // the wait then confirms they set the static flag to offline.
        Wizard.networkChanged(partner);
        Backend.waitFor(() -> !ConnectionState.currentlyOnline);
        // While offline, clicking next finishes the step; the unchanged count below shows that the
        // registration stayed on the device.
        Wizard.click(partner, R.string.inst_next_step);
        Backend.waitFor(partner::isFinishing);
        Wizard.handBack(hub, units, partner);
        assertEquals(before, LoginEndpoints.list(server, "installations").size());

        // back online, it is resumed from the list and published with its values
        Backend.server();
        ListView rows = incomplete(hub, 1);
        rows.performItemClick(null, 0, 0);
        MyInstallationsActivity list = (MyInstallationsActivity) rows.getContext();
        InstallationStepScanUnitsActivity resumed = Wizard.next(list, InstallationStepScanUnitsActivity.class);
        // The manual-entry button shows that the resumed step has built its unit rows.
        Backend.waitFor(() -> resumed.findViewById(R.id.buttonManualEntry) != null);
        // Without an address, toServicePartner fills nothing, so every value published must come
        // from the saved draft.
        InstallationStepServicePartnerActivity last = Wizard.toServicePartner(Wizard.nextStep(resumed, RefrigerantChargeActivity.class));
        Wizard.click(last, R.string.inst_next_step);
        Wizard.publish();
        Backend.waitFor(last::isFinishing);

        JsonArray installations = LoginEndpoints.list(server, "installations");
        // Exactly one installation was added, and it sits at index before, the first new entry.
        assertEquals(before + 1, installations.size());
        JsonObject created = installations.get(before).getAsJsonObject();
        // The values typed during the offline session must appear in the published record, joined
        // into one string for a single assertion.
        assertEquals("SN-I-1 SN-O-1 Lovelace 221 2025-03-14 00:00:00", created.getAsJsonArray("units").get(0).getAsJsonObject().get("serial_number").getAsString() + " "
                + created.getAsJsonArray("units").get(1).getAsJsonObject().get("serial_number").getAsString() + " "
                + created.getAsJsonObject("current_end_user").get("name").getAsString() + " "
                + created.getAsJsonObject("installation_address").get("number").getAsString() + " " + created.get("commissioning_date").getAsString());
        Wizard.handBack(list, resumed, last);
        // After the result comes back, the list opens the detail screen of the published
        // installation; its id extra must match the server's id.
        ShowInstallationDetailActivity detail = Journey.next(list, ShowInstallationDetailActivity.class);
        assertEquals(created.get("id").getAsString(), detail.getIntent().getStringExtra(ShowInstallationDetailActivity.InstallationIdIntentKey));
        // The content view becomes visible only once the detail has loaded.
        Backend.waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // Once published, the draft must no longer be in the incomplete list.
        incomplete(hub, 0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
