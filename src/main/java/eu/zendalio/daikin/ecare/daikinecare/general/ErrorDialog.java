/*
 * Builds and shows a cancelable alert dialog that holds a single message, given as a string
 * resource id, with no buttons.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import android.app.AlertDialog;
import android.content.Context;

public class ErrorDialog {

    public void show(Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
