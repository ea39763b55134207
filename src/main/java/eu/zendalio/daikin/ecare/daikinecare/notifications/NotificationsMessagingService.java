package eu.zendalio.daikin.ecare.daikinecare.notifications;

import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
                // Only messages with a data payload are shown; the payload is handed to the
                // presenter as JSON, with the installation details (JSON text) as an object.
                JsonObject json = new Gson().toJsonTree(remoteMessage.getData()).getAsJsonObject();
                String details = remoteMessage.getData().get("installationDetails");
                if (details != null) json.add("installationDetails", JsonParser.parseString(details));
                NotificationsPresenter pres = new NotificationsPresenter(this);
                pres.present(json.toString());
            }
        }
    }
}
