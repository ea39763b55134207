/*
 * Takes the files handed over through ConfigurationFiles, keeps them across recreation in the
 * saved state, and copies them to USB when the button is tapped. UsbStorageFacilitator reports
 * back through the completion listener. On success this screen clears the facilitator's temporary
 * files and opens the success screen; on failure it shows the reason in the error text view.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

import java.io.File;

/**
 * Copies the downloaded configuration files to a USB stick connected to the device.
 */
public class UsbConfigurationStorageActivity extends BaseActivity implements UsbStorageFacilitator.UsbStorageCompletionListener {

    private File[] configurationFiles;
    private CopyingFilesDialog copyingFilesDialog;
    private TextView errorTextView;
    private static final String STATE_CONFIGURATION_FILES = "configurationFiles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_configuration_storage);
        setTitle(R.string.title_apply_configuration);

        errorTextView = findViewById(R.id.errorTextView);
        // getData clears the hand-over, so after a recreation the files can only come from the
        // saved state; reading ConfigurationFiles again would give null.
        if (savedInstanceState != null) {
            configurationFiles = (File[]) savedInstanceState.getSerializable(STATE_CONFIGURATION_FILES);
        } else {
            configurationFiles = ConfigurationFiles.getData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the whole array goes into the bundle.
        outState.putSerializable(STATE_CONFIGURATION_FILES, configurationFiles);
    }

    public void onCopyFilesClick(View view) {
        errorTextView.setVisibility(View.GONE);
        // The array is null when nothing was handed over, for example when an earlier instance of
        // this screen already read it. In that case the copy is not started and the error is
        // shown.
        if (configurationFiles == null) {
            filesCopyFailed(null, getString(R.string.downloaded_files_incorrect));
            return;
        }

        copyingFilesDialog = new CopyingFilesDialog();
        copyingFilesDialog.show(this, () -> { }, getString(R.string.usb_copying_files));

        // Gives the dialog time to appear before the copy blocks the main thread.
        new Handler().postDelayed(() ->
                new UsbStorageFacilitator(this, this).writeFilesToUsbDevice(configurationFiles), 200);
    }

    @Override
    public void filesCopiedSuccessfully(UsbStorageFacilitator facilitator) {
        copyingFilesDialog.hide();
        // Temporary files are cleared only after a successful copy. Each tap builds a new
        // facilitator, so the one from a failed copy is not reused.
        facilitator.clearTemporaryFilesAndFolders();
        startActivity(new Intent(this, ConfigurationStorageSuccessActivity.class));
        finish();
    }

    @Override
    public void filesCopyFailed(UsbStorageFacilitator facilitator, String reason) {
        // The dialog is null when the failure comes from the missing-files check, before any
        // dialog was made.
        if (copyingFilesDialog != null) {
            copyingFilesDialog.hide();
        }
        errorTextView.setText(reason);
        errorTextView.setVisibility(View.VISIBLE);
    }

    public enum ConfigurationFiles {
        /**
         * A single-instance enum that hands the file array from the screen that prepared it to
         * this one. setData must be called before this activity is created.
         */
        INSTANCE;

        private File[] configurationFiles;

        public static void setData(final File[] configurationFiles) {
            INSTANCE.configurationFiles = configurationFiles;
        }

        /**
         * Reading clears the stored array, so the files are handed over once.
         */
        public static File[] getData() {
            File[] configurations = INSTANCE.configurationFiles;
            INSTANCE.configurationFiles = null;
            return configurations;
        }
    }
}
