/*
 * Exercises SettingsService's stored state and the SQLiteWrapper offline cache directly, without
 * any screen. Part of the work of setUser and setUserSettings runs on SerialExecutor, so tests
 * drain that queue before reading the results. The cache test depends on setUser wiping offline
 * installations only when the professional id changes.
 */
package eu.zendalio.daikin.ecare.daikinecare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the session keeps: the user's languages, the city choices, and the offline cache a new professional wipes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndOfflineCacheTest {

    private static User user(String professionalId, String language) {
        User user = new User();
        user.professional = new Professional();
        user.professional.id = professionalId;
        user.professional.language = language;
        return user;
    }

    /** The background tasks queued so far have run. */
    private static void drainSerialExecutor() {
        // Works because SerialExecutor runs its tasks in order: the marker task is queued behind
        // everything already submitted, so once it has run, so have they.
        AtomicBoolean done = new AtomicBoolean();
        SerialExecutor.execute(() -> done.set(true));
        Backend.waitFor(done::get);
    }

    @Test
    public void theProfileLanguageUnlessOneIsPreferred() {
        SettingsService.setUser(user("1", "fr"));
        // With no preferred language, the profile's "fr" gives fr-FR both for the app and for the
        // configurator.
        assertEquals("fr-FR", SettingsService.getLanguage());
        assertEquals("fr-FR", SettingsService.getEconfigLanguage());
        // A preferred language wins over the profile one even when the user is stored again
        // afterwards; the app keeps it as given, "de", while the configurator form gains its
        // region.
        SettingsService.setPreferredLanguage("de");
        SettingsService.setUser(user("1", "fr"));
        assertEquals("de", SettingsService.getLanguage());
        assertEquals("de-DE", SettingsService.getEconfigLanguage());
    }

    @Test
    public void logoutForgetsTheSession() {
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
        SettingsService.setToken("Bearer t");
        SettingsService.setUser(user("1", "en"));
        assertNotNull(SettingsService.getCredentials());
        // clearLoginData drops the credentials, the token and the user together.
        SettingsService.clearLoginData();
        assertNull(SettingsService.getCredentials());
        assertNull(SettingsService.getToken());
        assertNull(SettingsService.getUser());
    }

    @Test
    public void postalCodesOfTheFirstCountryBecomeCityChoices() {
        UserSettings settings = new UserSettings();
        settings.countries = new String[]{"GB"};
        Map<String, String[]> postalCodes = new HashMap<>();
        postalCodes.put("SW1A 1AA", new String[]{"London"});
        settings.postal_codes = new HashMap<>();
        // Postal codes are keyed by country, then by postal code, each mapping to its city names.
        settings.postal_codes.put("GB", postalCodes);
        SettingsService.setUserSettings(settings);
        drainSerialExecutor();
        // One postal code with one city gives exactly one choice and one label.
        assertEquals("London", SettingsService.getCityChoices()[0].city);
        assertEquals(1, SettingsService.getCityChoicesLabels().length);
    }

    @Test
    public void onlyKeptInstallationsStayUntilAnotherProfessionalLogsIn() {
        SettingsService.setUser(user("1", "en"));
        // Drained first so any wipe queued by setUser cannot run after the rows below are saved.
        drainSerialExecutor();
        SQLiteWrapper cache = new SQLiteWrapper();
        cache.saveInstallationOffline("kept", new InstallationDetails());
        cache.makeInstallationAvailableOffline("kept");
        cache.saveInstallationOffline("seen", new InstallationDetails());
        // Removes every cached installation not marked for offline use, so "seen" goes and "kept"
        // stays.
        cache.deleteUnusedInstallations();
        assertNotNull(cache.getOfflineInstallationDetails("kept"));
        assertNull(cache.getOfflineInstallationDetails("seen"));

        // Storing the same professional id again keeps the cache; a different id wipes even the
        // kept installation.
        SettingsService.setUser(user("1", "en"));
        drainSerialExecutor();
        assertNotNull(cache.getOfflineInstallationDetails("kept"));
        SettingsService.setUser(user("2", "en"));
        drainSerialExecutor();
        assertNull(cache.getOfflineInstallationDetails("kept"));
    }
}
