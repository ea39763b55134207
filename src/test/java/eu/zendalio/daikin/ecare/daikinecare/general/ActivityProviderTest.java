/*
 * Checks which features ActivityProvider grants. The grants come from the per-user lists in the
 * remote configuration, from the user's own settings, and from the device locale for e-doctor on
 * the login screen. Each test starts signed in as user 1001 with HAAS enabled and with no remote
 * grants. Each check loads a new provider, so it reads whatever the settings and the configuration
 * hold at that moment.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which features the signed-in user gets: remote grants, user settings, and e-doctor from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the ecareFeatures JSON into the shared preferences named firebase_remote_config.
     * commit() writes it at once, so a provider loaded afterwards reads the new value.
     */
    private static void remoteFeatures(String json) {
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE)
                .edit().putString("ecareFeatures", json).commit();
    }

    /**
     * A new provider is loaded for every check, because a provider keeps what it read when it was
     * loaded.
     */
    private ActivityProvider loaded() {
        ActivityProvider provider = new ActivityProvider();
        provider.load();
        return provider;
    }

    @Before
    public void signIn() {
        // An empty value removes any grants a previous test left behind.
        remoteFeatures("");
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
        User user = new User();
        user.professional = new Professional();
        user.professional.id = "1001";
        user.professional.language = "en";
        // This flag alone is what makes canHAASEliglible true in the first test.
        user.professional.isHaasEnabled = true;
        SettingsService.setUser(user);
    }

    @Test
    public void featuresNeedASignedInUser() {
        assertTrue(loaded().canEparts(context));
        assertTrue(loaded().canHAASEliglible(context));
        // Once the login data is cleared, every feature is refused, even those granted a moment
        // before.
        SettingsService.clearLoginData();
        assertFalse(loaded().canEparts(context));
        assertFalse(loaded().canDocuments(context));
    }

    @Test
    public void assistanceByRemoteGrantOrUserSetting() {
        UserSettings settings = new UserSettings();
        settings.allow_book_assistance = false;
        SettingsService.setUserSettings(settings);
        assertFalse(loaded().canRFA(context));
        // A remote list holding the user's e-mail grants assistance, even though the user's
        // setting refuses it.
        remoteFeatures("{\"featureRFA\":[\"installer@example.com\"]}");
        assertTrue(loaded().canRFA(context));
        // Without a remote grant, the user setting allow_book_assistance decides alone.
        remoteFeatures("");
        settings.allow_book_assistance = true;
        SettingsService.setUserSettings(settings);
        assertTrue(loaded().canRFA(context));
    }

    @Test
    public void edoctorFromTheLoginScreenOnlyInFranceWhileSignedOut() {
        // Signed in in France, e-doctor is not offered on the login screen.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertFalse(loaded().canEDoctorFromLoginscreen(context));
        SettingsService.clearLoginData();
        // Signed out in France it is offered; a British locale refuses it again.
        assertTrue(loaded().canEDoctorFromLoginscreen(context));
        RuntimeEnvironment.setQualifiers("en-rGB");
        assertFalse(loaded().canEDoctorFromLoginscreen(context));
    }
}
