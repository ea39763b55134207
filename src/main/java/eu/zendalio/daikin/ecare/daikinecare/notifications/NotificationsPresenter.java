/*
 * Turns a JSON payload into a system notification that opens the login screen for the installation
 * it concerns. present parses the text into a DECInstallationNotification and builds a one-shot
 * intent carrying the installation id. It then picks an error or warning title and text by status
 * and posts the result on the "ecareChannel" channel, creating that channel first on Android O and
 * later. The constructor's context serves the resource lookups, the intent and the notification
 * manager.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;

public class NotificationsPresenter {
    /**
     * Held for the presenter's lifetime and used for every string, intent and system service
     * lookup below.
     */
    private Context mContext;

    public NotificationsPresenter(Context context) {
        mContext = context;
    }

    /**
     * Expects tempJson to be a JSON object. Status and installationDetails may be absent, and the
     * code below handles both cases.
     */
    public void present(String tempJson) {
        DECInstallationNotification notification = new Gson().fromJson(tempJson, DECInstallationNotification.class);

        Intent startActivityIntent = new Intent(mContext, LoginActivity.class);
        // If LoginActivity is already running in the task, the activities above it are closed and
        // it receives this intent, instead of a new copy being stacked.
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIntent.putExtra(LoginActivity.InstallationIdIntentKey, notification.getInstallationId());
        // Request code 0, FLAG_UPDATE_CURRENT and the fixed notification id below mean each new notification replaces
        // the previous one and its pending intent.
        PendingIntent pendingStartActivityIntent = PendingIntent.getActivity(mContext, 0, startActivityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "ecareChannel")
                .setSmallIcon(R.drawable.ic_notifications)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setAutoCancel(true)
                .setContentIntent(pendingStartActivityIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Without installation details, name and city both become empty strings, so the format
        // string still gets all three arguments.
        String name = notification.getInstallationDetails() != null ? notification.getInstallationDetails().getName() : "";
        String city = notification.getInstallationDetails() != null ? notification.getInstallationDetails().getCity() : "";
        // Any status other than "error", including an unknown or missing one, is shown as a
        // warning.
        if ("error".equals(notification.getStatus())) {
            builder.setContentTitle(mContext.getString(R.string.notification_installation_error));
            String text = mContext.getString(R.string.notification_error_text);
            // The string resource's placeholders are filled in order: name, city, then the
            // notification code.
            text = String.format(text, name, city, notification.getCode());
            builder.setContentText(text);
        } else {
            builder.setContentTitle(mContext.getString(R.string.notification_installation_warning));
            String text = mContext.getString(R.string.notification_warning_text);
            text = String.format(text, name, city, notification.getCode());
            builder.setContentText(text);
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating the same channel again on each notification
        // makes no change once it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("ecareChannel", "e-Care Installations", NotificationManager.IMPORTANCE_HIGH));
        }
        // Together with setAutoCancel above, tapping the notification removes it and fires the
        // one-shot intent.
        notificationManager.notify(0, builder.build());
    }
}
