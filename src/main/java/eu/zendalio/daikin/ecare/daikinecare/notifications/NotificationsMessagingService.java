package eu.zendalio.daikin.ecare.daikinecare.notifications;

import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns incoming Firebase data messages into local notifications.
 */
public class NotificationsMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                // Only messages with a data payload are shown; the payload map's string form is
                // handed to the presenter as JSON.
                NotificationsPresenter pres = new NotificationsPresenter(this);
                pres.present(remoteMessage.getData().toString());
            }
        }
    }
}
