/*
 * Lets the user pick where to put downloaded configuration files: USB storage, Wi-Fi or manual
 * input. The files are downloaded when the screen resumes and kept in configurationFiles. Three
 * layouts show preparing, failed or the storage choice. The USB and Wi-Fi tiles hand the files to
 * the next screen through a static setData holder, and they retry the download when no files are
 * held.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

import java.io.File;

public class ConfigurationStorageActivity extends BaseActivity {

    private ConstraintLayout preparingFileLayout;
    private ConstraintLayout selectStorageLayout;
    private ConstraintLayout downloadingFailedLayout;
    private View wifiTile;
    private ConfigurationFilesDownloader filesDownloader = new ConfigurationFilesDownloader();
    /**
     * Null until a download succeeds; it is only ever assigned a result, so later resumes skip
     * downloading.
     */
    private File[] configurationFiles;
    private ActivityProviderProtocol activityProvider = new ActivityProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_storage);
        setTitle(R.string.title_econfigurator);

        preparingFileLayout = findViewById(R.id.preparingFileLayout);
        selectStorageLayout = findViewById(R.id.selectStorageLayout);
        downloadingFailedLayout = findViewById(R.id.downloadingFailedLayout);
        wifiTile = findViewById(R.id.wifiTile);

        View wifiTile = findViewById(R.id.wifiTile);
        // The Wi-Fi tile is hidden on Android 10 (API 29) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wifiTile.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when returning from the next screens. With files already
        // held it only restores the selection layout.
        downloadFiles();
    }

    public void onRetryButtonClick(View view) {
        downloadFiles();
    }

    public void usbStorageTileClicked(View view) {
        // A null means no download has succeeded yet, so the user is told and a new download
        // starts.
        if (configurationFiles == null) {
            Toast.makeText(this, R.string.downloaded_files_incorrect, Toast.LENGTH_LONG).show();
            downloadFiles();
        } else {
            UsbConfigurationStorageActivity.ConfigurationFiles.setData(configurationFiles);
            startActivity(new Intent(this, UsbConfigurationStorageActivity.class));
        }
    }

    public void wifiStorageTileClicked(View view) {
        if (configurationFiles == null) {
            Toast.makeText(this, R.string.downloaded_files_incorrect, Toast.LENGTH_LONG).show();
            downloadFiles();
        } else {
            WifiExplanationActivity.ConfigurationFiles.setData(configurationFiles);
            startActivity(new Intent(this, WifiExplanationActivity.class));
        }
    }

    /**
     * Manual input needs no downloaded files, so it starts without checking configurationFiles.
     */
    public void manualInputTileClicked(View view) {
        startActivity(new Intent(this, ManualInputConfigurationStorageActivity.class));
    }

    public void editConfigurationClicked(View view) {
        onBackPressed();
    }

    /**
     * If the downloader returns without calling back, as it does when offline, the preparing
     * layout stays visible. Because the timeout may report failed before a late filesReceived, the
     * failure layout can later be replaced by the selection.
     */
    private void downloadFiles() {
        if (configurationFiles != null) {
            this.preparingFileLayout.setVisibility(View.GONE);
            this.downloadingFailedLayout.setVisibility(View.GONE);
            this.selectStorageLayout.setVisibility(View.VISIBLE);
            return;
        }
        preparingFileLayout.setVisibility(View.VISIBLE);
        downloadingFailedLayout.setVisibility(View.GONE);
        selectStorageLayout.setVisibility(View.GONE);
        filesDownloader.download(this, new ConfigurationFilesDownloader.DownloadListener() {
            @Override
            public void filesReceived(File[] files) {
                configurationFiles = files;
                preparingFileLayout.setVisibility(View.GONE);
                downloadingFailedLayout.setVisibility(View.GONE);
                selectStorageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void failed() {
                preparingFileLayout.setVisibility(View.GONE);
                selectStorageLayout.setVisibility(View.GONE);
                downloadingFailedLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
