package eu.zendalio.daikin.ecare.daikinecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfiguratorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.AccountOptionsActivity;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** Jobs A3 (home by the user's rights, the bottom navigation) and A4 (push notifications in the account), signed in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private StubServer server;

    @Before
    public void startServers() throws Exception {
        server = Backend.fresh();
    }

    private static int visibility(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    private static String startedScreen(HomeActivity home, int tab) {
        home.findViewById(tab).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesFollowTheRightsAndTheTabsMoveBetweenSections() {
        HomeActivity maintainer = Journey.signIn("maintainer@example.com", "secret");
        assertEquals(View.GONE, visibility(maintainer, R.id.myInstallationSection));
        assertEquals(View.GONE, visibility(maintainer, R.id.requestForAssistance));

        SettingsService.clearLoginData();
        HomeActivity installer = Journey.signIn();
        assertEquals(View.VISIBLE, visibility(installer, R.id.myInstallationSection));
        assertEquals(View.VISIBLE, visibility(installer, R.id.requestForAssistance));

        assertEquals(EconfiguratorOverviewActivity.class.getName(), startedScreen(installer, R.id.navigation_econfigurator));
        assertEquals(EdoctorOverviewActivity.class.getName(), startedScreen(installer, R.id.navigation_edoctor));
        installer.findViewById(R.id.navigation_myinstallations).performClick();
        InstallationsPreselectActivity installations = Journey.next(installer, InstallationsPreselectActivity.class);
        BottomNavigationView tabs = installations.findViewById(R.id.navigation);
        assertTrue(tabs.getMenu().findItem(R.id.navigation_myinstallations).isChecked());
        installations.findViewById(R.id.navigation_home).performClick();
        Intent home = shadowOf(installations).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The token Google Play services gives this device, saved in the token store of the Firebase instance-id
     * library (which outlives a test's application).
     */
    private static void devicePushToken(String token) throws Exception {
        FirebaseInstanceId.getInstance();
        Field field = FirebaseInstanceId.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        String sender = RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId);
        save.invoke(store, "", sender, "*", token, "1");
    }

    @Test
    public void notificationsSwitchedOnAndOffFromTheAccount() throws Exception {
        devicePushToken("device-token-1");
        HomeActivity home = Journey.signIn();
        home.findViewById(R.id.profileButton).performClick();
        AccountOptionsActivity account = Journey.next(home, AccountOptionsActivity.class);
        JsonArray registrations = LoginEndpoints.list(server, "push_registrations");

        account.findViewById(R.id.notificationsSwitch).performClick();
        Backend.waitFor(() -> SettingsService.getPushNotificationsRegistrationId() != null);
        assertEquals("device-token-1", registrations.get(0).getAsJsonObject().get("handle").getAsString());
        assertEquals(SettingsService.getPushNotificationsRegistrationId(), registrations.get(0).getAsJsonObject().get("registrationId").getAsString());

        account.findViewById(R.id.notificationsSwitch).performClick();
        Backend.waitFor(() -> SettingsService.getPushNotificationsRegistrationId() == null);
        assertEquals(0, registrations.size());
        assertFalse(((CompoundButton) account.findViewById(R.id.notificationsSwitch)).isChecked());
    }
}
