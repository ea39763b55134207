package eu.zendalio.daikin.ecare.daikinecare.general;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import eu.zendalio.daikin.ecare.daikinecare.R;

/**
 * Plain alert dialogs with an OK button, and a confirmation dialog with a cancel button.
 */
public class AlertUtils {

    public static void showError(Context context, @StringRes int title, @StringRes int message) {
        showError(context, title, context.getString(message));
    }

    public static void showError(Context context, @StringRes int title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showServerError(Context context, @StringRes int message) {
        showError(context, R.string.server_error, message);
    }

    /**
     * onConfirm runs only for the positive button; cancel just closes the dialog.
     */
    public static void showConfirmDialog(Context context, @StringRes int title, @StringRes int message,
                                         @StringRes int positiveButton, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, onConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
