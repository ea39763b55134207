package eu.zendalio.daikin.ecare.daikinecare.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: the tiles by the user's rights, the bottom navigation, a notification's installation, the in-app update. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void signedIn() throws Exception {
        Backend.fresh();
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
    }

    private static void user(boolean external) {
        User user = new User();
        if (!external) {
            user.professional = new Professional();
            user.professional.id = "1001";
            user.professional.language = "en";
            user.professional.full_name = "Sam Installer";
            user.professional.activities = new String[]{"installation"};
        }
        SettingsService.setUser(user);
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void aProfessionalSeesTheSectionsAndIsWelcomed() {
        user(false);
        HomeActivity activity = home();
        assertEquals("Welcome, Sam Installer", ((TextView) activity.findViewById(R.id.welcomeTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myInstallationSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.econfigSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epartsSection).getVisibility());
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().findItem(R.id.navigation_home).isChecked());
    }

    @Test
    public void anExternalUserSeesNeitherInstallationsNorTheConfigurator() {
        user(true);
        HomeActivity activity = home();
        assertEquals(View.GONE, activity.findViewById(R.id.myInstallationSection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.econfigSection).getVisibility());
    }

    @Test
    public void tilesAndTabsOpenTheSections() {
        user(false);
        HomeActivity activity = home();
        activity.findViewById(R.id.myInstallationSection).performClick();
        assertEquals(InstallationsPreselectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.epartsSection).performClick();
        assertEquals(EpartsOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.profileButton).performClick();
        assertEquals(AccountOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navigation_myinstallations).performClick();
        assertEquals(InstallationsPreselectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navigation_home).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theInstallationOfANotificationOpensFromHome() {
        user(false);
        SettingsService.setOpenInstallationId("42");
        HomeActivity activity = home();
        assertEquals(InstallationsPreselectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("42", SettingsService.getOpenInstallationId());
    }

    @Test
    public void anAvailableUpdateStartsTheImmediateUpdate() {
        user(false);
        HomeActivity activity = home();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity);
        updates.setUpdateAvailable(2);
        activity.appUpdateManager = updates;
        activity.checkForVersionUpdates();
        Backend.waitFor(updates::isImmediateFlowVisible);
    }
}
