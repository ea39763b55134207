/*
 * Connects the phone to a Wi-Fi network the user picks, finds a service on that network and
 * uploads the configuration files to it. onResume checks location permissions, then calls
 * prepareForWifi, which records the current network once and opens the network picker. Picking a
 * network calls connectToWifiNetwork, which registers a broadcast receiver and switches networks.
 * When the supplicant state reaches COMPLETED, discovery starts. A found host is checked by
 * downloading its service XML, and only then is the network tile enabled. Tapping the tile runs
 * saveFiles on a worker thread; on success the phone reconnects to the recorded network and the
 * success screen opens.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.ErrorDialog;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.SmallTileComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.RegularFontTextView;

import java.io.File;
import java.net.InetAddress;

public class WifiConfigurationStorageActivity extends BaseActivity {
    private static String TAG = "WifiConfigStorage";

    private ProgressBar searchingProgressBar;
    private SmallTileComponent networkNameTile;
    private RegularFontTextView titleTextView;

    /**
     * Holds the 10-second retry posted by connectToWifiNetwork; onPause clears it, and so does a
     * successful service XML download.
     */
    private Handler connectionTimeoutHandler;

    /**
     * Network id recorded at the first resume, so -1 stands for no connection at that time; the
     * back button and a finished upload use it to return the phone to that network.
     */
    private int previouslyConfiguredWifiNetworkId = -1;
    /**
     * Makes sure the id is recorded only once, so a later resume while on the chosen network does
     * not replace the original network.
     */
    private boolean previousNetworkCaptured = false;
    private WifiUsbStickDiscoverer wifiUsbStickDiscoverer = new WifiUsbStickDiscoverer();
    /**
     * Volatile because the dialog's cancel sets it on the UI thread while the upload thread reads
     * it between files.
     */
    private volatile boolean uploadCancelled = false;
    /**
     * Tracks whether broadcastReceiver is registered, so onPause, connectToWifiNetwork and
     * ProcessNetworkStateChanged unregister it at most once.
     */
    private boolean isRegistered = false;

    private SelectWifiNetworkAlertDialog wifiNetworkDialog;
    private CopyingFilesDialog uploadingFilesDialog;
    /**
     * Set by the discovery callback and read when the enabled tile is tapped, which makes it the
     * upload target.
     */
    private InetAddress host;
    private File[] configurationFiles;
    private BroadcastReceiver broadcastReceiver;
    private static final String STATE_CONFIGURATION_FILES = "configurationFiles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_configuration_storage);

        searchingProgressBar = (ProgressBar)findViewById(R.id.searchingProgressBar);
        networkNameTile = (SmallTileComponent)findViewById(R.id.networkNameTile);
        titleTextView = (RegularFontTextView)findViewById(com.daikineurope.ecare.ecareapp.R.id.titleTextView);
        setTitle(R.string.title_econfigurator);

        // getData empties its holder on every read, so after recreation the files can only come
        // from the saved state written in onSaveInstanceState.
        if (savedInstanceState != null) {
            configurationFiles = (File[]) savedInstanceState.getSerializable(STATE_CONFIGURATION_FILES);
        } else {
            configurationFiles = WifiConfigurationStorageActivity.ConfigurationFiles.getData();
        }

        connectionTimeoutHandler = new Handler();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CONFIGURATION_FILES, configurationFiles);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause has already unregistered any receiver, so the flag starts false again for this
        // resume.
        isRegistered = false;
        // Permits all operations, including network, on the main thread; the service XML
        // download below runs on the UI thread and relies on this.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Enable GPS, required for Wi-Fi discovery
        checkLocationServices();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The Wi-Fi flow starts here only when both location permissions are already
                // granted; otherwise only the request is made.
                prepareForWifi();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 87);
            }
        } else {
           prepareForWifi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops discovery, drops pending retries and unregisters the receiver, so no callback
        // reaches the paused activity.
        wifiUsbStickDiscoverer.stop();
        connectionTimeoutHandler.removeCallbacksAndMessages(null);
        if (isRegistered) {
            unregisterReceiver(broadcastReceiver);
            isRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(android.R.id.content));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reconnected to previous Wi-Fi if the user did go backwards
        WifiManager manager = getWifiManager();
        if (manager != null) {
            // getNetworkId returns -1 when nothing is connected. For example, with a recorded id
            // of 5 and a current id of 12 the phone reconnects to 5; with a recorded id of -1 it
            // just disconnects from the chosen network.
            int networkId = manager.getConnectionInfo().getNetworkId();
            if (networkId != previouslyConfiguredWifiNetworkId && previouslyConfiguredWifiNetworkId != -1) {
                connectToWifiNetworkId(previouslyConfiguredWifiNetworkId);
            }
            if (previouslyConfiguredWifiNetworkId == -1) {
                manager.disconnect();
            }
        }

        super.onBackPressed();
    }


    // Check to see Location services is already on
    public void checkLocationServices() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; if it is off, the user is asked to open the location
        // settings.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageLocationServicesDisabled();
        }
    }

    // Handle Location services is not enabled
    private void buildAlertMessageLocationServicesDisabled() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.location_services_turned_off)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void prepareForWifi() {
        initWifi();
        if (!previousNetworkCaptured) {
            // Recorded before any network switch, so it still names the user's own network.
            previouslyConfiguredWifiNetworkId = getWifiManager().getConnectionInfo().getNetworkId();
            previousNetworkCaptured = true;
        }
        // Opens the network picker right away instead of waiting for a tap.
        onSelectWifiNetworkClick(null);
    }

    public void onSelectWifiNetworkClick(View view) {
        // Sets the tile to its disabled "not found" state before a new network is picked, so an
        // old host cannot be used for an upload.
        failedToConnectToWifiStick();
        wifiUsbStickDiscoverer.stop();

        wifiNetworkDialog = new SelectWifiNetworkAlertDialog();
        wifiNetworkDialog.show(WifiConfigurationStorageActivity.this, new SelectWifiNetworkAlertDialog.NetworkSelectedListener() {
            @Override
            public void selected(String ssid) {
                wifiNetworkDialog.hide(WifiConfigurationStorageActivity.this);
                titleTextView.setText(getString(R.string.connecting_to_wifi_network));
                networkNameTile.setVisibility(View.GONE);
                searchingProgressBar.setVisibility(View.VISIBLE);
                connectToWifiNetwork(ssid);
            }
        });
    }

    public void onSelectedNetworkClick(View view) {
        // The tile is enabled only by connectedToWifiStick, so an upload needs a host whose
        // service XML has downloaded.
        if (networkNameTile.isEnabled()) {
            saveFiles(host);
        }
    }

    public void initWifi() {
        WifiManager wifiManager = getWifiManager();
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        connectionInfo.getSSID();
        // If Wi-Fi is off, an error dialog is shown and Wi-Fi is turned on anyway.
        if (wifiManager.isWifiEnabled() == false) {
            ErrorDialog errorDialog = new ErrorDialog();
            errorDialog.show(WifiConfigurationStorageActivity.this, R.string.wifi_disabled);
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The upload starts 200 ms later on a worker thread, giving the progress dialog time to appear;
     * the dialog's cancel is taken while the files are sent, and the outcome is shown on the main
     * thread.
     */
    public void saveFiles(final InetAddress host) {
        wifiUsbStickDiscoverer.stop();
        // Cleared so that a cancel from an earlier upload does not skip this one.
        uploadCancelled = false;
        uploadingFilesDialog = new CopyingFilesDialog();
        uploadingFilesDialog.show(this, new CopyingFilesDialog.UploadingFilesListener() {
            @Override
            public void cancel() {
                WifiConfigurationStorageActivity.this.uploadCancelled = true;
            }
        }, getString(R.string.sending_configuration));

        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run(){
                try {
                    FileUploader fileUploader = new FileUploader();
                    for (File file : configurationFiles) {
                        // A cancel skips every remaining file, and the success step further down
                        // is skipped too.
                        if (uploadCancelled) {
                            continue;
                        }
                        int response = fileUploader.upload(file, host);
                        Log.i(TAG, "File uploaded response: " + response);
                        // A status of 400 or more, or -1, counts as failure: 200 moves on to the
                        // next file, while 404 stops the loop, hides the dialog and shows the
                        // error.
                        if (response >= 400 || response == -1) {
                            WifiConfigurationStorageActivity.this.uploadCancelled = true;
                            runOnUiThread(() -> {
                                WifiConfigurationStorageActivity.this.uploadingFilesDialog.hide();
                                ErrorDialog errorDialog = new ErrorDialog();
                                errorDialog.show(WifiConfigurationStorageActivity.this, R.string.copying_wifi_usb_files_failed_general);
                            });
                            break;
                        }
                    }

                    // Only an upload that is neither cancelled nor failed reconnects to the
                    // recorded network and opens the success screen.
                    runOnUiThread(() -> {
                        if (!uploadCancelled) {
                            connectToWifiNetworkId(previouslyConfiguredWifiNetworkId);
                            uploadingFilesDialog.hide();
                            Intent intent = new Intent(WifiConfigurationStorageActivity.this, ConfigurationStorageSuccessActivity.class);
                            WifiConfigurationStorageActivity.this.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    Log.e("wifi", "failed to copy files", e);
                    runOnUiThread(() -> {
                        ErrorDialog errorDialog = new ErrorDialog();
                        errorDialog.show(WifiConfigurationStorageActivity.this, R.string.copying_wifi_usb_files_failed_general);
                    });
                }

            }
        };
        // The Handler was created on the main thread, so the delay runs there and the upload then
        // moves to a new thread.
        handler.postDelayed(() -> new Thread(runnable).start(), 200);
    }


    private void connectToWifiNetwork(final String ssid) {
        // Retries the whole connection every 10 seconds until discovery succeeds or onPause clears
        // the handler; each retry unregisters the previous receiver and registers a new one.
        connectionTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WifiConfigurationStorageActivity.this, R.string.wifi_usb_stick_takes_longer, Toast.LENGTH_LONG).show();
                connectToWifiNetwork(ssid);
            }
        }, 10000);

        wifiUsbStickDiscoverer.stop();
        Log.i(TAG, "connect to wifi network: " +ssid);
        WifiManager manager = getWifiManager();
        int foundNetworkId = -1;
        // A plain-text SSID is stored wrapped in double quotes, so a name such as Stick is
        // compared as "Stick"; if several entries match, the last one wins.
        for (WifiConfiguration network : manager.getConfiguredNetworks()) {
            if (network.SSID.equals(String.format("\"%s\"", ssid))) {
                foundNetworkId = network.networkId;
            }
        }

        // An unknown SSID is added as an open network with no key management. addNetwork can
        // return -1, in which case connectToWifiNetworkId only disconnects.
        if (foundNetworkId == -1) {
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = String.format("\"%s\"", ssid);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            foundNetworkId = manager.addNetwork(conf);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // The receiver from an earlier attempt or retry is removed before a new one replaces it,
        // so at most one is registered.
        if (isRegistered) {
            unregisterReceiver(broadcastReceiver);
            isRegistered = false;
        }
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProcessNetworkStateChanged(intent);
                    }
                });
            }
        };
        registerReceiver(broadcastReceiver, filter);
        isRegistered = true;

        // The switch happens after registration, so the state change caused by this connection
        // reaches the receiver.
        connectToWifiNetworkId(foundNetworkId);
    }

    private void ProcessNetworkStateChanged(Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "State changed to: " + action);
        WifiManager mMainWifi = getWifiManager();
        WifiInfo wifiInfo = mMainWifi.getConnectionInfo();
        Log.i(TAG, wifiInfo.getSupplicantState().name());
        // A matching state unregisters the receiver first, so discovery starts only once for each
        // connection attempt.
        if (wifiInfo.getSupplicantState().name().compareTo("COMPLETED") == 0) {
            unregisterReceiver(broadcastReceiver);
            isRegistered = false;
            Log.i(TAG, "Connected to wifi, start searching for device");
            startServiceDiscovery();
        }
    }

    private void startServiceDiscovery() {
        // Do service discovery now
        wifiUsbStickDiscoverer.start(this, new WifiUsbStickDiscoverer.DiscoverListener() {
            @Override
            public void serviceDiscovered(InetAddress host) {
                // The host is stored before moving to the UI thread, so a later tap on the tile
                // uses this address.
                WifiConfigurationStorageActivity.this.host = host;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download runs on the UI thread and depends on the permit-all thread
                        // policy set in onResume.
                        ServiceXmlDownloader xmlDownloader = new ServiceXmlDownloader();
                        if (xmlDownloader.download(WifiConfigurationStorageActivity.this.host)) {
                            // Success cancels the pending 10-second retry; on failure the retry is
                            // still scheduled.
                            connectionTimeoutHandler.removeCallbacksAndMessages(null);
                            connectedToWifiStick();
                        } else {
                            failedToConnectToWifiStick();
                        }
                    }
                });
            }

            @Override
            public void timeoutOccurred() {
                failedToConnectToWifiStick();
            }
        });
    }

    /**
     * Shows the "no stick found" title on a disabled tile, so tapping it does nothing.
     */
    private void failedToConnectToWifiStick() {

        networkNameTile.setTitle(getString(R.string.no_wifi_usb_stick_found));
        networkNameTile.setEnabled(false);
        searchingProgressBar.setVisibility(View.GONE);
        networkNameTile.setVisibility(View.VISIBLE);
    }

    private void connectedToWifiStick() {
        String ssid = getWifiManager().getConnectionInfo().getSSID();
        Log.i(TAG, "found SSID: " +ssid);

        // Strips the quotes that surround the SSID: "Stick" becomes Stick, and an unquoted name
        // stays as it is.
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1);
        }

        String title = ssid.endsWith("\"") ? ssid.substring(0, ssid.length() - 1) : ssid;
        searchingProgressBar.setVisibility(View.GONE);
        networkNameTile.setVisibility(View.VISIBLE);
        networkNameTile.setTitle(title);
        networkNameTile.setEnabled(true);

        searchingProgressBar.setVisibility(View.GONE);
        networkNameTile.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.connected_to_wifi_network));
    }

    /**
     * Always disconnects first. A non-negative id is then enabled with disableOthers set to true,
     * so the phone moves to that network; -1 only disconnects.
     */
    private void connectToWifiNetworkId(int networkId) {
        WifiManager manager = getWifiManager();
        if (manager == null) {
            return;
        }
        manager.disconnect();
        if (networkId >= 0) {
            manager.enableNetwork(networkId, true);
        }
    }

    // Recursively releases background drawable callbacks and removes all child views
    public static void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Children are released before removeAllViews, so every nested background drops
                // its callback.
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }


    private WifiManager getWifiManager() {
        return (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A one-entry enum that hands the files over from the previous screen. getData clears the
     * field, so each setData is read once: setData(files), then getData() gives files, and a
     * second getData() gives null.
     */
    public enum ConfigurationFiles {
        INSTANCE;

        private File[] configurationFiles;

        public static void setData(final File[] configurationFiles)
        {
            INSTANCE.configurationFiles = configurationFiles;
        }


        public static File[] getData()
        {
            File[] configurations = INSTANCE.configurationFiles;
            INSTANCE.configurationFiles = null;
            return configurations;
        }
    }
}
