/*
 * Shared base screen for installation details that adds an options menu with two actions: toggling
 * the installation's offline copy in SQLite, and opening e-parts ordering for its units.
 * Subclasses load `installationDetail` and set `availableOffline`, `showingLead` and the econfig
 * flag; the menu handlers read this state once the menu exists. Offline saves and removals run on
 * SerialExecutor, and UI changes are posted back with runOnUiThread. A modal dialog covers each
 * download and is hidden on success or on econfig PDF failure. `onCreate` builds the services and
 * the SQLite wrapper, and `onDestroy` closes the wrapper.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsSelectUnitModelActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.EconfigPdfDownloaderWithOfflineSupport;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.OfflineEconfigPdf;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallationServiceWithOfflineSupport;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.LeadsServiceClient;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

public class BaseInstallationDetailActivity extends BaseBottomNavigationActivity {

    private static String TAG = "BaseInstallationDetail";
    /**
     * When true, making the installation available offline first downloads its econfig PDF and
     * stores the file path with the cached row.
     */
    protected boolean isEconfigEnabled = false;
    /**
     * Stays null until a subclass loads the detail; both menu handlers and the offline save read
     * its `id`.
     */
    protected InstallationDetail installationDetail;
    protected HEMInstallation hemInstallation;
    /**
     * Drives the download item's title and checked state through configureDownloadMenuItem.
     */
    protected boolean availableOffline = false;
    protected InstallationServiceWithOfflineSupport installationService;
    protected InstallerHemService installerHemService;
    protected SQLiteWrapper sqliteWrapper;
    protected LeadsServiceClient leadsService;
    ActivityProviderProtocol activityProvider = new ActivityProvider();
    /**
     * When true, onCreateOptionsMenu skips inflating this class's menu, so downloadMenuItem stays
     * null.
     */
    Boolean showingLead = false;
    /**
     * Null until onCreateOptionsMenu runs for a non-lead screen; it is written from both menu and
     * background callbacks.
     */
    protected MenuItem downloadMenuItem;
    private AlertDialog downloadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installationService = new InstallationServiceWithOfflineSupport();
        installerHemService = new InstallerHemService();
        leadsService = new LeadsServiceClient();
        sqliteWrapper = new SQLiteWrapper();
        // Loaded here so canEparts can be answered when the options menu is built.
        activityProvider.load();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Captured so the nested UI runnable can call onBackPressed on this activity.
        final BaseInstallationDetailActivity currentActivity = this;

        //Don't show option menu for leads
        if(this.showingLead) {
            return super.onCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.options_showinstallationdetail, menu);

        downloadMenuItem = menu.findItem(R.id.download);
        downloadMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The checked state is flipped first, so the new state picks the branch: checked
                // starts a download and unchecked removes the cached copy. With no
                // installationDetail the flip still happens but nothing else runs.
                menuItem.setChecked(!menuItem.isChecked());
                if(installationDetail != null) {

                    if(menuItem.isChecked()) {
                        makeInstallationAvailableOffline();
                    } else {
                        // Removal runs off the UI thread on SerialExecutor, the same executor
                        // makeInstallationAvailableOffline uses.
                        SerialExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                sqliteWrapper.removeInstallationFromOfflineCache(installationDetail.id);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadMenuItem.setTitle(R.string.make_available_offline);
                                        // When the device is offline, the screen is left once its
                                        // cached copy is gone.
                                        if(ConnectionState.currentlyOnline == false) {
                                            ((Activity) currentActivity).onBackPressed();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

                return true;
            }
        });

        MenuItem orderPartsItem = menu.findItem(R.id.order_parts);
        SettingsService.getUser();
        // The order-parts item is shown only when the activity provider allows e-parts for this
        // activity.
        if(!activityProvider.canEparts(this)) {
            orderPartsItem.setVisible(false);
        } else {
            orderPartsItem.setVisible(true);
        }
        orderPartsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Unit models are passed as a JSON string; nothing happens until
                // installationDetail is loaded.
                if(installationDetail == null) {
                    return true;
                }
                String unitModels = new Gson().toJson(installationDetail.units);

                Intent intent = new Intent(BaseInstallationDetailActivity.this, EpartsSelectUnitModelActivity.class);
                intent.putExtra(IntentKey.ExtraInstallationId, installationDetail.id);
                intent.putExtra(IntentKey.ExtraUnitModels, unitModels);
                startActivity(intent);

                return true;
            }
        });

        // Applies any availableOffline value a subclass set before the menu existed.
        configureDownloadMenuItem();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The SQLite wrapper is closed before the superclass teardown runs.
        sqliteWrapper.close();
        super.onDestroy();
    }

    protected void configureDownloadMenuItem() {
        // The guard lets subclasses call this before the menu is created, or when no menu is
        // inflated for leads; the call then does nothing.
        if(downloadMenuItem != null) {
            if(availableOffline) {
               downloadMenuItem.setTitle(R.string.delete_offline_download);
            } else {
                downloadMenuItem.setTitle(R.string.make_available_offline);
            }

            downloadMenuItem.setChecked(availableOffline);
        }
    }

    /**
     * Expects installationDetail to be loaded. It reads `installationDetail.id` on the executor,
     * and the callbacks touch downloadMenuItem and downloadingDialog.
     */
    protected void makeInstallationAvailableOffline() {
        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        final View textEntryView = factory.inflate(R.layout.dialog_downloading_offline, null);

        // A new dialog is created for each download; the success and error paths hide this same
        // instance.
        downloadingDialog = new AlertDialog.Builder(this).create();
        downloadingDialog.setView(textEntryView);
        Log.i(TAG,"show downloading dialog");
        downloadingDialog.show();

        SerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With econfig on, the row is only saved once the PDF download succeeds. On error,
                // the dialog is closed and the menu item unchecked.
                if(isEconfigEnabled) {
                    EconfigPdfDownloaderWithOfflineSupport.newInstance().download(
                            installationDetail.id,
                            new ServiceResultListener<OfflineEconfigPdf>() {
                                @Override
                                public void onResponse(OfflineEconfigPdf response) {
                                    saveInDatabaseAndChangeDownloadMenuItemCaption(response.filePath);
                                }

                                @Override
                                public void onError(String message) {
                                    Log.e(TAG, message);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadingDialog.hide();
                                            downloadMenuItem.setChecked(false);
                                        }
                                    });
                                }
                            }
                    );
                }
                else {
                    saveInDatabaseAndChangeDownloadMenuItemCaption();
                }
            }
        });
    }

    public void setEconfigEnabled(boolean economizerPresent) {
        this.isEconfigEnabled = true;
    }

    public void setEconfigDisabled(boolean economizerPresent) {
        this.isEconfigEnabled = false;
    }


    /**
     * Delegates with a null path, which takes the id-only save branch below.
     */
    private void saveInDatabaseAndChangeDownloadMenuItemCaption() {
        saveInDatabaseAndChangeDownloadMenuItemCaption(null);
    }

    /**
     * A null or empty path, such as "", stores only the installation id. A non-empty path from the
     * econfig download is stored with it. Afterwards the dialog is hidden and the item is
     * relabelled for deletion.
     */
    private void saveInDatabaseAndChangeDownloadMenuItemCaption(String filePath) {
        if(filePath != null && filePath.isEmpty() == false) {
            sqliteWrapper.makeInstallationAvailableOffline(installationDetail.id, filePath);
        } else {
            sqliteWrapper.makeInstallationAvailableOffline(installationDetail.id);
        }

        // This may run on the executor or on the PDF listener's thread, so the dialog and menu
        // changes are posted to the UI thread.
        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    downloadingDialog.hide();
                    downloadMenuItem.setTitle(R.string.delete_offline_download);
                }
            }
        );

    }

}
