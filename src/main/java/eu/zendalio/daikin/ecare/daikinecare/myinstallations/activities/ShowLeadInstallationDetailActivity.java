/*
 * Shows a lead's installation details and lets the user register it as a new installation. The
 * lead is fetched with the stored user's professional id and token. On success it fills the
 * header, the unit list and the econfig component, and checks the local cache to set the offline
 * menu state. On failure or a null response the no-content placeholder stays visible. The
 * registration wizard is started for a result, and a successful result is passed on to this
 * screen's caller before it finishes.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationEconfig;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationHeader;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstalledUnits;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.BaseInstallationWizardActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.OfflineInstallationService;

public class ShowLeadInstallationDetailActivity extends BaseInstallationDetailActivity {

    private static final String TAG = "LeadDetail";

    private View noContentPlaceholder;
    private DelayedProgressBarComponent progressBar;
    private InstallationEconfig installationEconfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class never inflates its installation options
        // menu for this screen.
        showingLead = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_lead_installation_detail);
        loadNavigation();

        // The progress bar id comes from a separate R class, not this package's R.
        progressBar = (DelayedProgressBarComponent) findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        noContentPlaceholder = findViewById(R.id.noContentPlaceholder);

        installationEconfig = (InstallationEconfig) findViewById(R.id.econfig);
        // The econfig component gets this activity as its parent before load is called on it.
        installationEconfig.parentActivity = this;

        navigation.getMenu().findItem(R.id.navigation_myinstallations).setChecked(true);

        Intent intent = getIntent();
        // The id is read from the "installationId" extra and is null if the caller did not supply
        // it.
        String installationId = intent.getStringExtra("installationId");

        User user = SettingsService.getUser();
        String token = SettingsService.getToken();

        // Requires a stored user with a professional profile, since `user.professional.id` is
        // dereferenced directly.
        loadInstallationDetail(installationId, user.professional.id, token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is used by onRegisterClick. A finished registration is passed back
        // to the caller with its "data", "data-servicepartner" and "hems_enabled" extras, then this
        // screen closes.
        if (requestCode == IntentCodes.NewInstallationRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String result = (String) data.getExtras().get("data");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("data", result);
                resultIntent.putExtra("data-servicepartner", data.getStringExtra("data-servicepartner"));
                resultIntent.putExtra("hems_enabled", data.getBooleanExtra("hems_enabled", false));

                setResult(Activity.RESULT_OK, resultIntent);
                finish();

            } else {
                Log.d(TAG, "installation canceled");
            }
        }
        // The superclass is called for every request code, including the handled one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRegisterClick(View view) {
        // Clears OfflineInstallationService's current installation before the wizard is built at
        // step 1 from this lead's detail.
        OfflineInstallationService.updateCurrentInstallation(null);
        startActivityForResult(BaseInstallationWizardActivity.IntentBuilder.buildForStep1(this, this.installationDetail), IntentCodes.NewInstallationRequestCode);
    }

    /**
     * Shows the delayed progress bar, then requests the lead. The listener switches to the UI
     * thread before touching any view.
     */
    private void loadInstallationDetail(String installationId, String professionalId, String accessToken) {

        progressBar.start();

        leadsService.leadDetail(installationId, professionalId, accessToken, new ServiceResultListener<InstallationDetails>() {
            @Override
            public void onResponse(final InstallationDetails response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null response stops loading and leaves the placeholder shown. The
                        // offline cache lookup only runs when online.
                        if (response == null) {
                            progressBar.hide();
                            noContentPlaceholder.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (ConnectionState.currentlyOnline == true) {
                            Thread checkOfflineInstallations = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    InstallationDetails offlineInstallationDetails = sqliteWrapper.getOfflineInstallationDetails(response.lead.id);
                                    availableOffline = (offlineInstallationDetails != null);
                                    configureDownloadMenuItem();
                                }
                            });
                            // run() is called directly, so the cache lookup executes on this UI
                            // thread and finishes before the views below are filled.
                            checkOfflineInstallations.run();

                        }

                        // Once assigned, the base class menu handlers and onRegisterClick work
                        // with this lead.
                        installationDetail = response.lead;

                        InstallationHeader headerDetail = (InstallationHeader) findViewById(R.id.headerDetail);
                        headerDetail.load(installationDetail);
                        // The header always marks a lead as not available offline and offers the
                        // register button.
                        headerDetail.notAvailableOffline();
                        headerDetail.showRegisterButton();

                        InstalledUnits headerUnitsList = (InstalledUnits) findViewById(R.id.headerUnitsList);
                        headerUnitsList.load(installationDetail.units);

                        setTitle(installationDetail.getTitle(getBaseContext()));

                        progressBar.hide();
                        noContentPlaceholder.setVisibility(View.GONE);
                        // The econfig component also gets whether the response reports an offline
                        // econfig PDF.
                        installationEconfig.load(installationDetail, response.hasOfflineEconfigPdfAvailable());

                        ScrollView content = (ScrollView) findViewById(R.id.content);
                        // The content view is made visible only at the end of this success path,
                        // so the error paths never reveal it.
                        content.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // On failure the progress bar is hidden and the placeholder stays shown.
                Log.w(TAG, "installation detail returned a failed response: " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.hide();
                        noContentPlaceholder.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
