package eu.zendalio.daikin.ecare.daikinecare.general;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Shows short toasts; the message-only form uses the application context.
 */
public class ToastFactory {

    public static void show(String message) {
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, @StringRes int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
