/*
 * Shows one installation's details to a logged-in professional and links it to the e-doctor,
 * e-config, commissioning, HEM sensor, remote monitoring and assistance screens. Each resume
 * fetches the detail through the installation service and fills the section views on the UI
 * thread, then reveals the scroll content. After that the recap alert, the HEM sensor status and
 * the commissioning warnings load asynchronously. Each reads the fetched installationDetail, so
 * they assume a detail has already arrived. Results return through the EdoctorStarter delegate
 * methods, the HEM service listener and a Retrofit callback.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningWarningDelegate;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.activities.CommissioningAssistantOverview;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.InstallationEconfigStatus;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemImageTwoTextComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.components.OfflineBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.IMTSensorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.StartIMTRegistrationActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities.RequestForAssistanceInteropActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationAlert;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationCommissioningDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationCommissioningWarningComponent;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationEconfig;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationEdoctor;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationHeader;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationServicePartner;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationWarranty;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstalledUnits;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.RefrigerantVoucherComponent;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ShowInstallationDetailActivity extends BaseInstallationDetailActivity implements EdoctorStarter.EdoctorStarterDelegate, InstallationAlert.InstallarionAlertListener, CommissioningWarningDelegate {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "InstallationDetail";

    /**
     * Public intent extra keys, so launching screens build intents with the same names this
     * activity reads in onCreate.
     */
    public static String InstallationIdIntentKey = "installationId";
    public static String NewInstallationIntentKey = "newInstallation";
    public static String RedirectToIMTRegistrationIntentKey = "redirectToIMTRegistration";
    public static String ServicePartnerNameIntentKey = "servicePartnerName";
    private DelayedProgressBarComponent progressBar;
    private View noContentPlaceholder;
    private OfflineBarComponent offlineBar;
    private InstallationHeader header;
    private InstallationEdoctor installationEdoctor;
    private InstallationEconfig installationEconfig;
    private InstallationAlert installationAlert;
    private TextView textHeaderEdoctor;
    /**
     * Created in onCreate with this activity as both context and delegate; its results come back
     * through willStartNetworkCall, didGetErrorCode and the other delegate overrides below.
     */
    private EdoctorStarter start;
    private InstallationCommissioningWarningComponent commissioningWarning;
    private InstallationCommissioningDetail commissioningDetail;
    /**
     * Gates each optional section by permission; load() runs in onCreate before any can* check is
     * made.
     */
    private ActivityProviderProtocol activityProvider = new ActivityProvider();
    /**
     * Read from the intent and cleared after the first redirect, so the reload on the next resume
     * shows the detail instead of redirecting again.
     */
    private Boolean redirectToIMTRegistration = false;
    /**
     * When non-empty, startIMTRegistration finishes this activity after launching registration, so
     * back does not return here.
     */
    private String servicePartnerName = null;
    private String installationId = null;
    /**
     * Taken from the logged-in user in onCreate and sent with every detail request.
     */
    private String professionalId = null;
    /**
     * Last recap error description; stays null until didGetErrorCode receives one, and
     * didClickOnAlert does nothing while it is null.
     */
    private EcareRecapErrorResponse edoctorRecapResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_installation_detail);

        this.loadNavigation();
        this.progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);

        // Must run before applyActivityPermissions and any later can* check reads the provider.
        this.activityProvider.load();

        FrameLayout successMessageView = this.findViewById(R.id.successMessageView);
        this.noContentPlaceholder = this.findViewById(R.id.noContentPlaceholder);

        this.offlineBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.offlineBar);
        this.installationEconfig = findViewById(R.id.headerConfiguration);
        this.installationEdoctor = findViewById(R.id.headerEdoctor);
        this.textHeaderEdoctor = findViewById(R.id.textHeaderEdoctor);
        this.installationAlert = findViewById(R.id.installationAlert);
        this.commissioningWarning = findViewById(R.id.commissioningWarning);
        // Held weakly, so the component's reference to its delegate does not keep this activity
        // reachable.
        this.commissioningWarning.setDelegate(new WeakReference<>(this));
        this.header = findViewById(R.id.headerDetail);
        this.installationEconfig.parentActivity = this;

        // Marks My Installations as the selected item in the navigation menu set up by
        // loadNavigation.
        navigation.getMenu().findItem(R.id.navigation_myinstallations).setChecked(true);

        Intent intent = this.getIntent();
        // A missing extra leaves installationId null, and it is sent to the service as-is.
        this.installationId = intent.getStringExtra(ShowInstallationDetailActivity.InstallationIdIntentKey);
        Boolean newInstallationIncomming = intent.getBooleanExtra(ShowInstallationDetailActivity.NewInstallationIntentKey, false);
        redirectToIMTRegistration = intent.getBooleanExtra(ShowInstallationDetailActivity.RedirectToIMTRegistrationIntentKey, false);
        this.servicePartnerName = intent.getStringExtra(ShowInstallationDetailActivity.ServicePartnerNameIntentKey);

        // The success banner appears only when the caller flags a newly created installation; it
        // defaults to hidden.
        if (newInstallationIncomming) {
            successMessageView.setVisibility(View.VISIBLE);
        } else {
            successMessageView.setVisibility(View.GONE);
        }

        // Requires a stored user with a professional; a null user or professional throws here.
        this.professionalId = SettingsService.getUser().professional.id;

        // When the bar reports the connection is back, the detail is reloaded with a freshly read
        // token; going offline triggers nothing here.
        offlineBar.setConnectionStateResultListener(new ConnectionStateResultListener() {
            @Override
            public void isOnline() {
                String token = SettingsService.getToken();
                loadInstallationDetail(installationId, professionalId, token);
            }

            @Override
            public void isOffline() {
            }
        });

        this.start = new EdoctorStarter(this, this);
        // An empty list keeps the warning component blank until commissioningInstallationChecker
        // publishes real warnings.
        this.commissioningWarning.setContent(new ArrayList<InstallationCommissioningWarningComponent.CommissioningActions>());
        this.commissioningDetail = findViewById(R.id.commissioningDetail);

        // Evaluated once at creation; permission changes are not re-applied until the activity is
        // recreated.
        this.applyActivityPermissions();
    }

    @Override
    protected void onDestroy() {
        // Closes the service this activity's detail requests were made through.
        this.installationService.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so this single load covers the first start and every
        // return from a child screen such as registration or e-config.
        super.onResume();
        String token = SettingsService.getToken();
        loadInstallationDetail(installationId, professionalId, token);
    }

    /**
     * Shows the e-doctor header and component only with e-doctor permission, and hides both
     * otherwise.
     */
    private void applyActivityPermissions() {
        if (!this.activityProvider.canStartEDoctorSession(this)) {
            this.installationEdoctor.setVisibility(View.GONE);
            this.textHeaderEdoctor.setVisibility(View.GONE);
        } else {
            this.installationEdoctor.setVisibility(View.VISIBLE);
            this.textHeaderEdoctor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without recap permission the alert is hidden. Otherwise, once a detail is loaded, a
     * non-success recap type shows a spinner and asks EdoctorStarter for the error description.
     * That answer arrives later in didGetErrorCode or didFailToGetErrorCode. A success type stops
     * loading at once. If installationDetail is null, nothing changes.
     */
    private void loadAlertInformation() {
        if (!this.activityProvider.canRecap(this)) {
            this.installationAlert.setVisibility(View.GONE);
            return;
        }

        if (this.installationDetail != null) {
            this.installationAlert.setContent(this.installationDetail, this);
            if (!EdoctorStarter.recapTypeIsSuccess(this.installationDetail.recap_type)) {
                this.installationAlert.startLoading();
                this.start.getErrorCode(this.installationDetail.units, this.installationDetail.recap_type, this.installationDetail.recap_code);
            } else {
                this.installationAlert.stopLoading(this.installationDetail.recap_type);
            }
        }
    }

    private void loadInstallationDetail(String installationId, String professionalId, String token) {
        Log.d(TAG, "loading installation detail");
        // Keeps a reference to the activity, because inside the anonymous listener and Runnable
        // below "this" means those objects.
        ShowInstallationDetailActivity strongThis = this;

        // Shown for the whole request; both the response and the error path hide it on the UI
        // thread.
        this.progressBar.start();

        this.installationService.installationDetail(installationId, professionalId, token, new ServiceResultListener<InstallationDetails>() {
            @Override
            public void onResponse(InstallationDetails o) {
                Log.d(TAG, "got details");
                // View updates must happen on the main thread, so the response handling is wrapped
                // in runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result skips filling every section but still hides the progress
                        // bar and reveals the content below.
                        if (o != null) {
                            // Online, the local database decides whether this installation has an
                            // offline copy for the download menu item; offline, the data can only
                            // have come from that copy, so it is marked available.
                            if (ConnectionState.currentlyOnline) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InstallationDetails details = sqliteWrapper.getOfflineInstallationDetails(o.installation.id);
                                        availableOffline = (details != null);
                                        configureDownloadMenuItem();
                                    }
                                }).run();
                            } else {
                                availableOffline = true;
                                configureDownloadMenuItem();
                            }

                            // Stored before the redirect check because startIMTRegistration reads
                            // the location properties from it.
                            installationDetail = o.installation;

                            // On a redirect the return leaves the Runnable early, so the sections,
                            // progress hiding and content reveal below are all skipped for this
                            // response.
                            if (redirectToIMTRegistration) {
                                startIMTRegistration();
                                redirectToIMTRegistration = false;
                                return;
                            } else {
                                header.load(installationDetail);
                                header.notAvailableOffline();

                                InstalledUnits installedUnits = findViewById(R.id.headerUnitsList);
                                installedUnits.load(installationDetail.units);

                                InstallationWarranty headerWarranty = findViewById(R.id.headerWarranty);
                                TextView warrantyTitle = findViewById(R.id.warrantyTitle);
                                // Warranty shows when parts or labour has a date; both null hides
                                // the component and its title. warranty_dates itself must be
                                // non-null.
                                if (installationDetail.warranty_dates.parts == null && installationDetail.warranty_dates.labour == null) {
                                    headerWarranty.setVisibility(View.GONE);
                                    warrantyTitle.setVisibility(View.GONE);
                                } else {
                                    headerWarranty.load(installationDetail);
                                    headerWarranty.setVisibility(View.VISIBLE);
                                    warrantyTitle.setVisibility(View.VISIBLE);
                                }

                                RefrigerantVoucherComponent headerVoucher = findViewById(R.id.headerVoucher);
                                // A null or empty voucher array hides both the voucher component
                                // and its label.
                                if (installationDetail.vouchers == null || installationDetail.vouchers.length <= 0) {
                                    headerVoucher.setVisibility(View.GONE);
                                    findViewById(R.id.textViewRefrigerntLabel).setVisibility(View.GONE);
                                } else {
                                    headerVoucher.load(installationDetail.vouchers, installationDetail.commissioning_date);
                                }

                                InstallationServicePartner headerServicePartner = findViewById(R.id.headerServicePartner);
                                TextView endUserTitle = findViewById(R.id.endUserTitle);
                                // With no current end user, the end-user title and component are
                                // hidden together.
                                if (installationDetail.current_end_user != null) {
                                    endUserTitle.setVisibility(View.VISIBLE);
                                    headerServicePartner.setVisibility(View.VISIBLE);
                                    headerServicePartner.load(installationDetail.current_end_user);
                                } else {
                                    endUserTitle.setVisibility(View.GONE);
                                    headerServicePartner.setVisibility(View.GONE);
                                }

                                // The offline PDF flag comes from the response wrapper, not from
                                // the installation object.
                                installationEconfig.load(installationDetail, o.hasOfflineEconfigPdfAvailable());
                                setTitle(installationDetail.getTitle(getBaseContext()));
                                // The activity is passed twice, once for each role the e-doctor
                                // component needs.
                                installationEdoctor.load(installationDetail, strongThis, strongThis);

                                // These run only after installationDetail is assigned, because
                                // each reads it without loading anything itself.
                                loadAlertInformation();
                                commissioningDetail.setContent(installationDetail);

                                checkDCSRemoteAvailability();

                                checkHEMAvailability();

                                ListItemImageTwoTextComponent requestForAssistanceView = findViewById(R.id.requestForAssistanceView);
                                TextView textHeaderAssistance = findViewById(R.id.textHeaderAssistance);

                                // Only with request-for-assistance permission does the row get a
                                // click handler; otherwise it and its header are hidden.
                                if (activityProvider.canRFA(getBaseContext())) {
                                    requestForAssistanceView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startRequestForAssistance();
                                        }
                                    });
                                } else {
                                    requestForAssistanceView.setVisibility(View.GONE);
                                    textHeaderAssistance.setVisibility(View.GONE);
                                }
                            }
                        }

                        progressBar.hide();

                        // Swapping the placeholder for the scroll content happens on every
                        // non-redirect response, including a null one.
                        noContentPlaceholder.setVisibility(View.GONE);
                        ScrollView content = findViewById(R.id.content);
                        content.setVisibility(View.VISIBLE);

                        setOfflineBarVisibility();
                    }
                });
            }

            @Override
            public void onError(final String s) {
                // On failure only the progress bar and offline bar change; earlier content stays,
                // and on a first load the placeholder stays visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "installation detail failure: " + s);
                        progressBar.hide();
                        setOfflineBarVisibility();
                    }
                });
            }
        });
    }

    /**
     * A null or empty monitoring URL removes the click handler and hides the row; otherwise a tap
     * opens the URL.
     */
    private void checkDCSRemoteAvailability() {
        View dcsView = this.findViewById(R.id.dcsRemoteMonitoringView);

        if (this.installationDetail.dcs_monitoring_url == null || this.installationDetail.dcs_monitoring_url.isEmpty()) {
            dcsView.setOnClickListener(null);
            dcsView.setVisibility(View.GONE);
            return;
        }

        dcsView.setOnClickListener(v -> openDCSURL());
    }

    private void openDCSURL() {
        // Checks the URL again because the click can arrive after a later reload replaced
        // installationDetail.
        if (installationDetail.dcs_monitoring_url == null || installationDetail.dcs_monitoring_url.isEmpty()) return;
        // ACTION_VIEW lets the system choose a handler for the URI, for example a browser for an
        // https address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installationDetail.dcs_monitoring_url));
        startActivity(intent);
    }

    /**
     * HEM is hidden unless the product range has HEMs enabled and the user may register sensors;
     * only then is the sensor status fetched. product_range must be non-null.
     */
    private void checkHEMAvailability() {
        if (!this.installationDetail.product_range.hems_enabled || !this.activityProvider.canHemSensorRegistration(getBaseContext())) {
            // runOnUiThread runs the Runnable at once when the call already comes from the UI
            // thread, as it does from the detail response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View textHeaderEnergy = findViewById(R.id.textHeaderEnergy);
                    View hemRegistrationView = findViewById(R.id.hemRegistrationView);
                    textHeaderEnergy.setVisibility(View.GONE);
                    hemRegistrationView.setVisibility(View.GONE);
                }
            });
            return;
        }

        this.loadHemInstallationDetail(installationId);
    }

    private void updateHEMView(Boolean hasError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListItemImageTwoTextComponent hemRegistrationView = findViewById(R.id.hemRegistrationView);
                hemRegistrationView.setFont(0);

                // On a load failure the row gets no click handler, a failure subtitle in gray and
                // the not-activated icon.
                if (hasError) {
                    hemRegistrationView.setOnClickListener(null);
                    hemRegistrationView.setSubtitle(R.string.failed_loading_hem_sensors);
                    hemRegistrationView.setSubtitleColor(R.color.gray_400);
                    hemRegistrationView.setIcon(R.drawable.hemsensor_notactivated);
                } else {
                    // Taps go through startHemSensorRegistration, which chooses the screen from
                    // the status when tapped.
                    hemRegistrationView.setOnClickListener(view -> startHemSensorRegistration());

                    // Each listed status sets its own subtitle, color and icon; a status not
                    // listed keeps whatever the row showed before.
                    switch (hemInstallation.getStatus()) {
                        case NO_SENSOR_REGISTERED:
                            hemRegistrationView.setSubtitle(R.string.activate_a_hem_sensor);
                            hemRegistrationView.setSubtitleColor(R.color.gray_400);
                            hemRegistrationView.setIcon(R.drawable.hemsensor_notactivated);
                            break;
                        case VERIFIED:
                            hemRegistrationView.setSubtitle(R.string.active);
                            hemRegistrationView.setSubtitleColor(R.color.green_500);
                            hemRegistrationView.setIcon(R.drawable.hemsensor_active);
                            break;
                        case WARNING:
                            hemRegistrationView.setSubtitle(R.string.chanel_validation_error);
                            hemRegistrationView.setSubtitleColor(R.color.orange_500);
                            hemRegistrationView.setIcon(R.drawable.hemsensor_error);
                            break;
                        case ERROR:
                            hemRegistrationView.setSubtitle(R.string.offline);
                            hemRegistrationView.setSubtitleColor(R.color.red_500);
                            hemRegistrationView.setIcon(R.drawable.hemsensor_offline);
                            break;
                    }
                }
            }
        });
    }

    private void startHemSensorRegistration() {
        // Only NO_SENSOR_REGISTERED starts a fresh registration; every other status opens the
        // overview for the existing sensors.
        switch (hemInstallation.getStatus()) {
            case NO_SENSOR_REGISTERED:
                startIMTRegistration();
                break;
            default:
                goToSensorOverview();
                break;
        }
    }

    /**
     * Passes the current hemInstallation to the service. A successful response replaces it and
     * redraws the row, while an error marks the row as failed and hides the progress bar.
     */
    private void loadHemInstallationDetail(String installationId) {
        Log.d(TAG, "loading HEM installation detail");

        this.progressBar.start();

        installerHemService.getInstallationDetail(installationId, hemInstallation, new ServiceResultListener<HEMInstallation>() {
            @Override
            public void onResponse(HEMInstallation o) {
                hemInstallation = o;
                updateHEMView(false);
            }

            @Override
            public void onError(String s) {
                Log.e(TAG, "HEM installation detail failure: " + s);
                updateHEMView(true);
                progressBar.hide();
            }
        });
    }

    /**
     * The offline bar's visibility follows the shared online flag at the moment of the call.
     */
    private void setOfflineBarVisibility() {
        if (ConnectionState.currentlyOnline) {
            offlineBar.setVisibility(View.GONE);
        } else {
            offlineBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabling the open control while EdoctorStarter's request runs prevents a second session
     * start; didFinishNetworkCall or didFailToStartEdoctorSession turns it back on.
     */
    @Override
    public void willStartNetworkCall() {
        Log.i(TAG, "willStartNetworkCall");
        this.progressBar.start();
        this.installationEdoctor.setOpenEnabled(false);
    }

    @Override
    public void didFinishNetworkCall() {
        Log.i(TAG, "didFinishNetworkCall");
        this.installationEdoctor.setOpenEnabled(true);
        this.progressBar.hide();
    }

    /**
     * Hides the spinner first, then shows the failure message on the same progress component.
     */
    @Override
    public void didFailToStartEdoctorSession(String message) {
        Log.i(TAG, "didFailToStartEdoctorSession");
        this.progressBar.hide();
        this.progressBar.showError(message);
        this.installationEdoctor.setOpenEnabled(true);
    }

    /**
     * Stores the response even when null, so a later alert tap starts e-doctor only if a
     * description arrived. With recap_code "X1" and description "Fan blocked", the alert reads "X1
     * - Fan blocked".
     */
    @Override
    public void didGetErrorCode(EcareRecapErrorResponse errorResponse) {
        this.installationAlert.stopLoading(this.installationDetail.recap_type);
        this.edoctorRecapResponse = errorResponse;

        if (errorResponse != null) {
            if (this.installationAlert != null) {
                this.installationAlert.applyMessage(this.installationDetail.recap_code + " - " + errorResponse.getDescription());
            }
        } else {
            this.showUnknownErrorCode();
        }
    }

    /**
     * Uses the same unknown-code message as a null response, and leaves edoctorRecapResponse
     * unchanged.
     */
    @Override
    public void didFailToGetErrorCode() {
        this.installationAlert.stopLoading(this.installationDetail.recap_type);
        this.showUnknownErrorCode();
    }

    @Override
    public void didClickOnAlert() {
        if (this.edoctorRecapResponse != null) {
            this.start.startEdoctorForErrorCode(this.installationDetail.units, this.edoctorRecapResponse);
        }
    }

    /**
     * Shows the recap code followed by the localized text for a code with no manual entry.
     */
    private void showUnknownErrorCode() {
        if (this.installationAlert != null) {
            this.installationAlert.applyMessage(this.installationDetail.recap_code + " - " + getString(R.string.recap_no_manual_for_errorcode));
        }
    }

    /**
     * Runs the base handling, then the commissioning check without a forced skip, using the
     * enabled flag as the e-configured input.
     */
    @Override
    public void setEconfigEnabled(boolean enabled) {
        super.setEconfigEnabled(enabled);
        commissioningInstallationChecker(false, enabled);
    }

    /**
     * Runs the base handling, then the commissioning check with the e-config existence call
     * skipped, passing the disabled flag as the e-configured input.
     */
    @Override
    public void setEconfigDisabled(boolean disabled) {
        super.setEconfigDisabled(disabled);
        commissioningInstallationChecker(true, disabled);
    }

    /**
     * The pending e-config existence call; kept so each new check cancels the previous one before
     * enqueuing its own.
     */
    Call<InstallationEconfigStatus> commissioningEconfigTask =null;

    /**
     * Builds the commissioning warnings in two steps. It first adds a DoCommissioningAssistant
     * warning, then unless forceSkipEconfig is set it adds DoEconfiguration if the server reports
     * no e-config. The result is published to the warning component.
     */
    void commissioningInstallationChecker(Boolean forceSkipEconfig, boolean isEconfigured) {
        // Offline, no loaded detail, no id or no permission all clear the warnings and stop.
        if (!ConnectionState.currentlyOnline ||
                this.installationDetail == null ||
                this.installationDetail.id == null ||
                !this.activityProvider.canCommissioningWarning(this)) {
            Log.e(TAG, "skipping commissioning checker");
            this.commissioningWarning.setContent(new ArrayList<InstallationCommissioningWarningComponent.CommissioningActions>());
            return;
        }

        ArrayList<InstallationCommissioningWarningComponent.CommissioningActions> resultWarnings = new ArrayList<InstallationCommissioningWarningComponent.CommissioningActions>();

        // The assistant warning needs both an unset date (null or empty) and a true isEconfigured;
        // for example, an empty date with isEconfigured false adds nothing.
        if ((this.installationDetail.commissioning_assistant_date == null || this.installationDetail.commissioning_assistant_date.equals("")) && isEconfigured) {
            Log.d(TAG, "commissioning checker detected installation needs DoCommissioningAssistant");
            resultWarnings.add(InstallationCommissioningWarningComponent.CommissioningActions.DoCommissioningAssistant);
        }

        // With the skip forced, only the assistant warning (or none) is published and no network
        // call is made.
        if (forceSkipEconfig) {
            Log.d(TAG, "commissioning checker is skipping e-config check as it's already disabled");
            this.commissioningWarning.setContent(resultWarnings);
            return;
        }

        if (this.commissioningEconfigTask != null) {
            this.commissioningEconfigTask.cancel();
        }

        // The call is stored before enqueuing so a later check can cancel it.
        this.commissioningEconfigTask = ApiProvider.econfigurationService().exists(this.installationDetail.id);
        this.commissioningEconfigTask.enqueue(new retrofit2.Callback<InstallationEconfigStatus>() {
            @Override
            public void onResponse(Call<InstallationEconfigStatus> call, Response<InstallationEconfigStatus> response) {
                InstallationEconfigStatus responseStatus = response.body();
                // Retrofit returns a null body for a non-success HTTP response, and that is
                // treated the same as the server reporting no e-config.
                if (responseStatus == null || !responseStatus.getExists()) {
                    Log.d(TAG, "commissioning checker detected installation needs DoEconfiguration");
                    resultWarnings.add(InstallationCommissioningWarningComponent.CommissioningActions.DoEconfiguration);
                }
                commissioningWarning.setContent(resultWarnings);
            }

            @Override
            public void onFailure(Call<InstallationEconfigStatus> call, Throwable t) {
                // On a failed call the warnings already gathered are published without the
                // e-config check.
                Log.e(TAG, "error getting the e-config status of the installation", t);
                Log.e(TAG, "commissioning checker is skipping e-config check as there was an error during api call.");
                commissioningWarning.setContent(resultWarnings);
            }
        });
    }

    @Override
    public void didTriggerAction(InstallationCommissioningWarningComponent.CommissioningActions action) {
        // The assistant action opens the commissioning overview for this installation; the
        // e-config action starts e-config through the e-config component.
        if (action == InstallationCommissioningWarningComponent.CommissioningActions.DoCommissioningAssistant) {
            Intent showDetailIntent = new Intent(this, CommissioningAssistantOverview.class);
            // The literal key matches the value of InstallationIdIntentKey.
            showDetailIntent.putExtra("installationId", this.installationDetail.id);
            this.startActivity(showDetailIntent);
        } else if (action == InstallationCommissioningWarningComponent.CommissioningActions.DoEconfiguration) {
            this.installationEconfig.startEconfigForInstallation();
        }
    }

    /**
     * Builds a new HEM installation from the id and the loaded detail's location and hands it to
     * the registration screen.
     */
    private void startIMTRegistration() {
        HEMInstallation newHemInstallation = new HEMInstallation();
        newHemInstallation.setInstallationId(installationId);
        newHemInstallation.setLocationProps(installationDetail);

        Intent startIMTRegistrationIntent = new Intent(this, StartIMTRegistrationActivity.class);

        // Pass current HEM installation for access in StartIMTRegistrationActivity
        startIMTRegistrationIntent.putExtra(IntentKey.ExtraHEMInstallation, newHemInstallation);
        startActivity(startIMTRegistrationIntent);

        if (servicePartnerName != null && !servicePartnerName.isEmpty()) {
            finish();
        }
    }

    private void startRequestForAssistance() {
        Intent intent = new Intent(this, RequestForAssistanceInteropActivity.class);
        // Only the id is passed; the assistance screen gets everything else from that id.
        intent.putExtra(IntentKey.ExtraRFAInstallationId, installationId);

        startActivity(intent);
    }

    /**
     * Fills the already-loaded hemInstallation with the id, lead and location from the detail
     * before handing it to the sensor overview.
     */
    private void goToSensorOverview() {
        hemInstallation.setInstallationId(installationDetail.id);
        hemInstallation.setLead(installationDetail.lead);
        hemInstallation.setLocationProps(installationDetail);

        Intent intent = new Intent(this, IMTSensorOverviewActivity.class);

        intent.putExtra(IntentKey.ExtraHEMInstallation, hemInstallation);
        startActivity(intent);
    }

}
