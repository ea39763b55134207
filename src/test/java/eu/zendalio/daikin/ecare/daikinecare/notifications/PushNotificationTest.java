package eu.zendalio.daikin.ecare.daikinecare.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message about an installation: the notification, and its tap handing the installation to the login. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aMessageBecomesANotificationThatOpensTheInstallation() {
        Map<String, String> data = new HashMap<>();
        data.put("installationId", "42");
        data.put("status", "error");
        data.put("code", "A5");
        data.put("username", "installer@example.com");
        data.put("installationDetails", "{\"name\":\"Dupont\",\"city\":\"Gent\"}");
        NotificationsMessagingService service = Robolectric.setupService(NotificationsMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Installation error", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dupont, Gent: error A5", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, tap).setup();
        assertEquals("42", SettingsService.getOpenInstallationId());
    }
}
