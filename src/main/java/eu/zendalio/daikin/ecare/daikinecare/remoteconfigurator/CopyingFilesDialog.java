/*
 * Shows a modal dialog with a title, a progress bar and a cancel button while files are written,
 * and lets the caller close it when copying ends.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class CopyingFilesDialog {

    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private TextView titleTextView;
    private Button button;

    /**
     * Each call builds and shows a new dialog and replaces the stored views. The button calls the
     * listener's cancel before hiding the dialog.
     */
    public void show(Context context, UploadingFilesListener cancelWriteListener, String title) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_copying_files, null);

        progressBar = dialogView.findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        titleTextView = dialogView.findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView);
        button = dialogView.findViewById(com.daikineurope.ecare.ecareapp.R.id.button);

        titleTextView.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWriteListener.cancel();
                // hide keeps the dialog object alive, unlike the dismiss used in the hide method
                // below.
                alertDialog.hide();
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Must follow show, since alertDialog is null until then.
     */
    public void hide() {
        alertDialog.dismiss();
    }

    public interface UploadingFilesListener {
        void cancel();
    }
}
