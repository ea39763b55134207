/*
 * Checks how a push message about an installation becomes a notification and where tapping it
 * leads. `receive` passes a message's data map straight to the app's messaging service and reads
 * back the notification posted under id 0. `tapPushAbout` builds on `receive` and follows the tap
 * through the login screen to the home screen. Each test starts from a fresh stub backend. Across
 * the tests: the newest message wins, a user without rights to the installation stays on the home
 * screen, spaced values are shown unchanged, and a message without a status is titled as a
 * warning.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The notification of a push message about an installation, tapped, signs in and ends on the installation. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Before
    public void startServers() throws Exception {
        // Runs before every test so that installations, users and sign-in state set by one test
        // are not seen by the next.
        Backend.fresh();
    }

    /** Firebase hands the message to the app's messaging service: the notification it shows. */
    private static Notification receive(Map<String, String> data) {
        // The service is set up through Robolectric and called directly, so no Firebase connection
        // is involved; the sender address only has to be accepted by the builder.
        Robolectric.setupService(NotificationsMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("100000000001@fcm.googleapis.com").setData(data).build());
        // Always reads the notification with id 0; a second message therefore replaces the first,
        // and the notification returned is the latest one posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** Firebase hands each message to the app's messaging service; the notification of the last is tapped. */
    private static HomeActivity tapPushAbout(String... installationIds) {
        // Stays null only when no ids are passed, and then the assertion below fails with a
        // NullPointerException.
        Notification notification = null;
        // The messages differ only in their installation id, so the text check below holds
        // whichever message was last.
        for (String installationId : installationIds) {
            Map<String, String> data = new HashMap<>();
            data.put("username", "installer@example.com");
            data.put("installationId", installationId);
            data.put("status", "error");
            data.put("code", "U4");
            // The details arrive as a JSON string inside the data map; the expected text takes
            // only the name and the city from it, and leaves out the postal code.
            data.put("installationDetails", "{\"name\":\"Family Smith\",\"postalCode\":\"SW1A 1AA\",\"city\":\"London\"}");
            notification = receive(data);
        }

        // The text is built as "name, city: status code".
        assertEquals("Family Smith, London: error U4", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent is read back rather than sent, and then used to start
        // the login screen, as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap is expected to pass the login screen and land on the home screen, which is where
        // an installation opened from a push continues.
        return Journey.next(Robolectric.buildActivity(LoginActivity.class, tap).setup().get(), HomeActivity.class);
    }

    /** Two messages arrive before a tap: the tap opens the newest message's installation. */
    @Test
    public void theInstallationOpensAfterTheSignIn() {
        Journey.signIn();
        // The messages arrive for the older and then the newer installation; the list screen is
        // expected to open after the home screen, on the way to the last installation's details.
        InstallationsPreselectActivity installations = Journey.next(tapPushAbout("inst-2003", "inst-2001"), InstallationsPreselectActivity.class);
        ShowInstallationDetailActivity detail = Journey.next(installations, ShowInstallationDetailActivity.class);
        // The details load asynchronously, so the test waits for the content view to become
        // visible before reading any fields.
        Backend.waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // The expected name is the end user that the stub backend holds for the last installation
        // id, which shows that the newest message was the one opened.
        assertEquals("John Smith", ((TextView) detail.findViewById(R.id.textName)).getText().toString());
        // The installation id carried by the tap is expected to be cleared once it has been used,
        // so a later start does not open it again.
        assertNull(SettingsService.getOpenInstallationId());
    }

    @Test
    public void withoutInstallationRightsHomeStays() {
        // This account has no rights to the installation, so the tap should not go past the home
        // screen.
        Journey.signIn("maintainer@example.com", "secret");
        HomeActivity home = tapPushAbout("inst-2001");
        // A null result means the home screen started no further activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(SettingsService.getOpenInstallationId());
    }

    /** Values with spaces, outside and inside the installation's details, are shown as sent. */
    @Test
    public void valuesWithSpacesAreShownAsSent() {
        // There is no username here and no sign-in, yet a notification is still expected.
        Map<String, String> data = new HashMap<>();
        data.put("installationId", "inst-2001");
        data.put("status", "error");
        data.put("code", "U4 01");
        data.put("installationDetails", "{\"name\":\"Family Smith\",\"city\":\"Newcastle upon Tyne\"}");
        // Both the code "U4 01" and the multi-word city keep their spaces in the text; no postal
        // code is given, and the text does not need one.
        assertEquals("Family Smith, Newcastle upon Tyne: error U4 01", receive(data).extras.getString(Notification.EXTRA_TEXT));
    }

    /** A message without a status or the installation's details is still shown, as a warning. */
    @Test
    public void aMessageWithoutItsDetailsIsShownAsAWarning() {
        Journey.signIn();
        Map<String, String> data = new HashMap<>();
        data.put("username", "installer@example.com");
        data.put("installationId", "inst-2001");
        data.put("code", "W1");
        // Only the title is checked; without a status, the app's warning title string is expected.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_installation_warning),
                receive(data).extras.getString(Notification.EXTRA_TITLE));
    }
}
