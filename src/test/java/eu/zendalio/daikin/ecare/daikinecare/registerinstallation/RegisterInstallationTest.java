/*
 * Drives the whole installation registration wizard against a stub server, through scanning units,
 * refrigerant charge, location, commissioning, end user and service partner, and then reads back
 * what the server received. Each step is reached from the one before it through the `Wizard`
 * helpers, so the steps must be taken in this order. The test also checks some edge cases on the
 * way: an unknown QR code, a place typed over the chosen one, and a partner choice that is left
 * unpicked. A second test checks that the end user step still leads on after it has been
 * recreated. PDF drawing is replaced by the shadow classes listed in the configuration.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepCommissioningActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepEndUserActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepProjectLocationActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepServicePartnerActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.RefrigerantChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** A new installation registered through every step of the wizard, from the installations hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, ShadowPdfDocument.ShadowPage.class})
public class RegisterInstallationTest {

    @Test
    public void aRegistrationIsSubmittedAndTheHubShowsItsServicePartner() throws Exception {
        // The returned server is kept so that the submitted installation can be read back from it
        // at the end.
        StubServer server = Backend.fresh();
        InstallationsPreselectActivity hub = Wizard.hub();
        InstallationStepScanUnitsActivity units = Wizard.add(hub);

        // a code the server does not know: the error, and the scanner again
        Wizard.scan(units, "https://unit.example/qr?material=XYZ-999&serial=1");
        // An unknown material code brings up a "try again" toast; the test waits for it, since the
        // lookup runs asynchronously.
        Backend.waitFor(() -> units.getString(R.string.unknown_qr_try_again).equals(ShadowToast.getTextOfLatestToast()));
        Wizard.scanUnits(units);

        RefrigerantChargeActivity refrigerant = Wizard.nextStep(units, RefrigerantChargeActivity.class);
        // The charge field only appears once the step has loaded, hence the wait.
        Backend.waitFor(() -> refrigerant.findViewById(R.id.editText) != null);
        ((EditText) refrigerant.findViewById(R.id.editText)).setText("2.5");
        Backend.waitFor(() -> refrigerant.findViewById(R.id.messageTextView) != null);
        // The expected voucher is 12.5 per kg: 2.5 × 12.5 = 31.25.
        assertEquals("A voucher of € 31.25 will be created for 2.5 kg R32.", ((TextView) refrigerant.findViewById(R.id.messageTextView)).getText().toString());

        InstallationStepProjectLocationActivity location = Wizard.nextStep(refrigerant, InstallationStepProjectLocationActivity.class);
        // The chosen place "SW1A 1AA London" is later expected to be split into a postal code and
        // a city in the submitted address.
        Wizard.address(location, "Baker Street", "221", "SW1A 1AA London");
        // a place typed over the chosen one is not taken for it
        TextView place = location.findViewById(R.id.autoCompletePlaces);
        // The field now holds text that differs from the chosen place, so moving on must be
        // refused.
        place.setText("M1 1AE");
        Wizard.click(location, R.string.inst_next_step);
        // The refusal shows up as an error on the place field.
        Backend.waitFor(() -> place.getError() != null);
        // Drains every activity started so far; each one must carry no explicit component, so no
        // further wizard step was launched.
        for (Intent started; (started = shadowOf(location).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        // Putting the chosen place's text back lets the step continue.
        place.setText("SW1A 1AA London");

        InstallationStepCommissioningActivity commissioning = Wizard.nextStep(location, InstallationStepCommissioningActivity.class);
        // The month given here is 2, while the submitted date further down has month 03, so this
        // call takes months counted from zero.
        Wizard.commissioned(commissioning, 2025, 2, 14);
        // The photo becomes the commissioning document, whose size is checked after submission.
        Wizard.takePhoto(commissioning, "/commissioning-page.png");

        InstallationStepEndUserActivity endUser = Wizard.nextStep(commissioning, InstallationStepEndUserActivity.class);
        Wizard.privatePerson(endUser, "Ada", "Lovelace", "ada@example.com");

        // another partner chosen, but none picked, then back and on again: still none picked
        InstallationStepServicePartnerActivity unpicked = Wizard.nextStep(endUser, InstallationStepServicePartnerActivity.class);
        // Opening the other-partner option without picking anything must not leave a selection
        // behind after going back and returning.
        unpicked.findViewById(R.id.layoutOtherService).performClick();
        unpicked.onBackPressed();
        // Going back from the partner step is expected to return to the end user step.
        InstallationStepEndUserActivity backAtEndUser = Wizard.next(unpicked, InstallationStepEndUserActivity.class);
        InstallationStepServicePartnerActivity partner = Wizard.nextStep(backAtEndUser, InstallationStepServicePartnerActivity.class);
        // The placeholder text means that no partner is selected.
        assertEquals(partner.getString(R.string.dropdown_please_select),
                ((TextView) partner.findViewById(R.id.editTextSelectedPartner)).getText().toString());
        partner.findViewById(R.id.layoutOtherService).performClick();
        partner.findViewById(R.id.editTextSelectedPartner).performClick();
        // The first partner in the list is picked; it is expected to be the one with id 2001
        // below.
        Wizard.pick(0);
        Wizard.click(partner, R.string.inst_next_step);
        Wizard.publish();
        // Publishing finishes the partner step, and the test waits for that before reading the
        // server.
        Backend.waitFor(partner::isFinishing);

        JsonArray installations = LoginEndpoints.list(server, "installations");
        // The created installation is taken to be the last entry the server lists.
        JsonObject created = installations.get(installations.size() - 1).getAsJsonObject();
        assertEquals("pr-hp", created.getAsJsonObject("product_range").get("id").getAsString());
        // The units are expected in the order indoor, then outdoor, and a solar panel count of
        // null is sent explicitly for units that have none.
        assertEquals("[{\"serial_number\":\"SN-I-1\",\"type\":\"indoor\",\"material_code\":\"IDU-HP08\",\"solar_panel_count\":null},"
                + "{\"serial_number\":\"SN-O-1\",\"type\":\"outdoor\",\"material_code\":\"ODU-HP08\",\"solar_panel_count\":null}]", created.get("units").toString());
        assertEquals(2.5, created.get("field_charge").getAsDouble(), 0.001);
        // The typed place is split into postal code "SW1A 1AA" and city "London"; box is sent as
        // an empty string and province as null.
        assertEquals("{\"box\":\"\",\"city\":\"London\",\"country\":\"GB\",\"number\":\"221\",\"postal_code\":\"SW1A 1AA\",\"street\":\"Baker Street\",\"province\":null}",
                created.get("installation_address").toString());
        assertEquals("2025-03-14 00:00:00", created.get("commissioning_date").getAsString());
        assertTrue(created.getAsJsonObject("commissioning_document").get("size").getAsInt() > 0);
        JsonObject person = created.getAsJsonObject("current_end_user");
        // The four end user fields are joined into one string so that a single assertion reports
        // all of them; mailing is expected to be allowed.
        assertEquals("Ada Lovelace ada@example.com true", person.get("first_name").getAsString() + " " + person.get("name").getAsString() + " "
                + person.get("email").getAsString() + " " + person.get("allow_mailing").getAsBoolean());
        assertEquals("2001", created.getAsJsonObject("service_partner").get("id").getAsString());

        // the partner services it: the hub says it was registered for that partner
        Wizard.handBack(hub, units, partner);
        AlertDialog published = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the string resource followed by a space and the chosen partner's name.
        assertEquals(hub.getString(R.string.registration_published_for_partner) + " Service Partners Ltd.",
                ((TextView) published.findViewById(android.R.id.message)).getText().toString());
    }

    /** The end user step recreated (the device turned) after the end user was filled in still leads on. */
    @Test
    public void theEndUserStepKeepsItsTypeWhenRecreated() throws Exception {
        Backend.fresh();
        Journey.signIn();
        // The end user step is built on its own, without going through the earlier steps.
        ActivityController<InstallationStepEndUserActivity> step = Robolectric.buildActivity(InstallationStepEndUserActivity.class).setup();
        Wizard.privatePerson(step.get(), "Ada", "Lovelace", "ada@example.com");
        // Recreation stands in for a configuration change such as a rotation; the filled-in end
        // user has to survive it for the next step to open.
        step.recreate();
        Wizard.nextStep(step.get(), InstallationStepServicePartnerActivity.class);
    }
}
