/*
 * Drives the signed-in app against a fresh stub backend: each test signs in through Journey, then
 * checks home's tiles or walks into the account options screen. The server kept from the @Before
 * step is read in the notification test, whose push_registrations list shows what the app sent.
 * devicePushToken must run before sign-in so a device token is already stored when the switch is
 * flipped. SettingsService holds the session between steps, so clearLoginData is needed before a
 * second user signs in.
 */
package eu.zendalio.daikin.ecare.daikinecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.AccountOptionsActivity;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.models.EpartsCredentials;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** Home by the seeded users' rights, and the push notifications and the e-parts account in the account options, signed in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private StubServer server;

    @Before
    public void startServers() throws Exception {
        // A new stub server for every test, kept in the field so a test can read the lists it
        // records.
        server = Backend.fresh();
    }

    private static int visibility(HomeActivity home, int id) {
        // findViewById returns null for an id missing from home's layout, so this throws rather
        // than returning a visibility.
        return home.findViewById(id).getVisibility();
    }

    /** A professional without installation work sees no installations; the assistance tile follows the user's settings. */
    @Test
    public void tilesFollowTheSeededUsersRights() {
        HomeActivity maintainer = Journey.signIn("maintainer@example.com", "secret");
        assertEquals(View.GONE, visibility(maintainer, R.id.myInstallationSection));
        assertEquals(View.GONE, visibility(maintainer, R.id.requestForAssistance));

        // Drops the maintainer's stored session so the second sign-in goes through the login
        // screen again as the default user.
        SettingsService.clearLoginData();
        HomeActivity installer = Journey.signIn();
        assertEquals(View.VISIBLE, visibility(installer, R.id.myInstallationSection));
        assertEquals(View.VISIBLE, visibility(installer, R.id.requestForAssistance));
    }

    /**
     * The token Google Play services gives this device, saved in the token store of the Firebase instance-id
     * library (which outlives a test's application).
     */
    private static void devicePushToken(String token) throws Exception {
        // Called first so the static store field is set before reflection reads it; get(null)
        // works only because that field is static.
        FirebaseInstanceId.getInstance();
        Field field = FirebaseInstanceId.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        // saveToken is private and takes five strings; the token goes in fourth place, filed under
        // the sender id from the app's own resources so a lookup for that sender finds it.
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        String sender = RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId);
        save.invoke(store, "", sender, "*", token, "1");
    }

    @Test
    public void notificationsSwitchedOnAndOffAndTheEpartsAccountForgotten() throws Exception {
        // Must come before sign-in so the token is already stored when the app asks for it.
        devicePushToken("device-token-1");
        HomeActivity home = Journey.signIn();
        // Credentials are set directly rather than through an e-parts login, so the account screen
        // has a name to show and then forget.
        SettingsService.setEpartsCredentials(new EpartsCredentials("parts-buyer", "secret"));
        home.findViewById(R.id.profileButton).performClick();
        AccountOptionsActivity account = Journey.next(home, AccountOptionsActivity.class);
        // The array is fetched once and read again after each click without refetching, so the
        // checks below rely on it following the server's later changes.
        JsonArray registrations = LoginEndpoints.list(server, "push_registrations");

        account.findViewById(R.id.notificationsSwitch).performClick();
        // Registration is asynchronous; the wait ends on the locally stored registration id, which
        // is set only after the server has answered.
        Backend.waitFor(() -> SettingsService.getPushNotificationsRegistrationId() != null);
        assertEquals("device-token-1", registrations.get(0).getAsJsonObject().get("handle").getAsString());
        // The id the server gave back is the one kept in settings.
        assertEquals(SettingsService.getPushNotificationsRegistrationId(), registrations.get(0).getAsJsonObject().get("registrationId").getAsString());

        // A second click turns notifications off; once the stored id is gone, the server list is
        // empty and the switch is unchecked.
        account.findViewById(R.id.notificationsSwitch).performClick();
        Backend.waitFor(() -> SettingsService.getPushNotificationsRegistrationId() == null);
        assertEquals(0, registrations.size());
        assertFalse(((CompoundButton) account.findViewById(R.id.notificationsSwitch)).isChecked());

        TextView epartsAccount = account.findViewById(R.id.epartsAccountValueTextView);
        assertEquals("parts-buyer", epartsAccount.getText().toString());
        ((View) epartsAccount.getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the dialog's positive action and the label update
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.getString(R.string.eparts_account_none), epartsAccount.getText().toString());
        assertNull(SettingsService.getEpartsCredentials());
    }
}
