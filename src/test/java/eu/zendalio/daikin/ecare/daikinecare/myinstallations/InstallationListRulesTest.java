/*
 * Checks two rules for a row of the installations list under Robolectric. The first is how
 * InstallationStatus.localizeStatus turns a raw status and a lead flag into display text. The
 * second is when Installation.isScannedOffline reports a row as an offline registration that can
 * still be resumed.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a row of the installations list is labelled and whether it resumes an offline registration. */
@RunWith(RobolectricTestRunner.class)
public class InstallationListRulesTest {

    @Test
    public void statusIsLocalizedCaseInsensitivelyAndALeadIsAlwaysALead() {
        // The expected texts come from the same string resources the code reads, so no translation
        // is hard-coded in the assertions.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.installation_status_active), InstallationStatus.localizeStatus(context, "ACTIVE", null));
        // The third argument overrides the status: with true, even "active" comes back as the lead
        // text.
        assertEquals(context.getString(R.string.installation_status_lead), InstallationStatus.localizeStatus(context, "active", true));
        // A status with no matching resource is returned unchanged, here "unlinked" with the lead
        // flag false.
        assertEquals("unlinked", InstallationStatus.localizeStatus(context, "unlinked", false));
    }

    @Test
    public void onlyARowWithAnOfflineIdAndNoServerIdIsScannedOffline() {
        Installation saved = new Installation();
        saved.offlineId = 4;
        assertTrue(saved.isScannedOffline());

        // An empty id still counts as no server id, so the row stays scanned offline.
        saved.id = "";
        assertTrue(saved.isScannedOffline());

        saved.id = "inst-1";
        assertFalse(saved.isScannedOffline());
        // A fresh Installation, with no offline id set, is not scanned offline.
        assertFalse(new Installation().isScannedOffline());
    }
}
