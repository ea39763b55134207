/*
 * Checks AccountOptionsActivity while signed in as Sam Installer against the server that
 * Backend.fresh() returns. Logging out removes the device's push registration on the server and
 * clears the stored login and registration id. It then opens the login screen in a cleared task.
 * The language dialog stores the chosen content language and shows its name. The server is kept in
 * a field so a test can seed and read its push registrations.
 */
package eu.zendalio.daikin.ecare.daikinecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.AccountOptionsActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** The account screen: logging out (with the push registration let go) and the content language. */
@RunWith(RobolectricTestRunner.class)
public class AccountOptionsActivityTest {
    private StubServer server;

    @Before
    public void signedIn() throws Exception {
        // Each test starts from a fresh server and a signed-in user whose name and language the
        // screen shows.
        server = Backend.fresh();
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
        User user = new User();
        user.professional = new Professional();
        user.professional.id = "1001";
        user.professional.full_name = "Sam Installer";
        user.professional.language = "en";
        SettingsService.setUser(user);
    }

    @Test
    public void logoutLetsThePushRegistrationGoAndReturnsToTheLogin() {
        JsonObject registration = new JsonObject();
        registration.addProperty("registrationId", "r-1");
        // The same id, r-1, is put both on the server and in the settings, so logout has a
        // registration to remove. The notifications switch shows as on.
        LoginEndpoints.list(server, "push_registrations").add(registration);
        SettingsService.setPushNotificationsRegistrationId("r-1");

        AccountOptionsActivity activity = Robolectric.buildActivity(AccountOptionsActivity.class).setup().get();
        assertEquals("Sam Installer", ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.notificationsSwitch)).isChecked());

        activity.findViewById(R.id.logoutButton).performClick();
        // Logout finishes the screen only after its requests are done, so the test waits for that.
        Backend.waitFor(activity::isFinishing);
        // After logout the server holds no push registration, and the stored credentials and
        // registration id are gone.
        assertEquals(0, LoginEndpoints.list(server, "push_registrations").size());
        assertNull(SettingsService.getCredentials());
        assertNull(SettingsService.getPushNotificationsRegistrationId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the signed-in screens, so back can't return to them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void theChosenLanguageIsTheContentLanguage() {
        AccountOptionsActivity activity = Robolectric.buildActivity(AccountOptionsActivity.class).setup().get();
        TextView language = activity.findViewById(R.id.languageValueTextView);
        assertEquals("English", language.getText().toString());

        // The click handlers don't use their view, so null is enough to open each dialog.
        activity.onLanguageClick(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item at position 4 is French: it is stored as fr-FR and shown by its name.
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals("fr-FR", SettingsService.getLanguage());
        assertEquals("French", language.getText().toString());

        activity.onFallbackLanguageClick(null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fallback language dialog offers five choices.
        assertEquals(5, dialog.getListView().getCount());
    }
}
