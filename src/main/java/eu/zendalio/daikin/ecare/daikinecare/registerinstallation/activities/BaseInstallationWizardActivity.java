/*
 * Holds the behaviour shared by the screens of the installation registration wizard, where each
 * screen is a subclass activity. One InstallationWizardState moves from screen to screen: onPause
 * stores it with OfflineInstallationService and the next screen's onCreate reads it back, unless a
 * saved bundle takes precedence. Subclasses copy their inputs into the state through publishState
 * before each save. Going on or back starts the target screen with FLAG_ACTIVITY_FORWARD_RESULT
 * and finishes the current one. Online submission runs through an intent service that answers with
 * a local broadcast; offline, the registration is saved to SQLite.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.AlertUtils;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.ReconnectingHandlerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.OfflineBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsListener;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsRepsonse;
import eu.zendalio.daikin.ecare.daikinecare.login.services.AuthenticationServiceWithOfflineSupport;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectivityChangeReceiver;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedServicePartnerChoice;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.CoolantActiveResponse;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.InstallationPublisherIntentService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.OfflineInstallationService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseInstallationWizardActivity extends BaseActivity
        implements ReconnectingHandlerActivity {
    private static final String TAG = "IWizard";
    /**
     * These are the option positions in R.array.quitRegistrationOptions as confirmQuit receives
     * them, so the array's item order must match: 0 discards and 1 saves.
     */
    private static final int discardRegistration = 0;
    private static final int saveRegistration = 1;
    /**
     * Wizard data shared with every step. It is written to the bundle in onSaveInstanceState and
     * to OfflineInstallationService in onPause.
     */
    protected InstallationWizardState wizard;
    /**
     * Set only once a submission starts. It is replaced on each new submission and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    private final ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();

    /**
     * Created in onCreate and closed in onDestroy. Used for progress saves, offline saves and
     * deleting a discarded registration.
     */
    private SQLiteWrapper sqliteWrapper;
    /**
     * Built non-cancelable in prepareDialogs, so only the publish broadcast receiver closes it.
     */
    private AlertDialog submittingInstallationDialog;

    /**
     * Looked up in onContentChanged. It stays null if the step's layout has no such view, and
     * refreshOfflineBarState checks for that.
     */
    public OfflineBarComponent offlineBar;

    public DelayedProgressBarComponent progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sqliteWrapper = new SQLiteWrapper();
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // A saved bundle, present when the activity is recreated, wins over the stored current
        // installation. The stored installation in turn replaces the fresh state.
        if (savedInstanceState != null) {
            Log.d(TAG, "bundle restoring savedinstance state");

            this.wizard = InstallationWizardState.fromSavedState(savedInstanceState);
        } else {
            this.wizard = InstallationWizardState.newInstance();
            // load current installation if present
            InstallationWizardState restoredInstallation = OfflineInstallationService.getCurrentInstallation();
            if (restoredInstallation != null) {
                Log.d(TAG, "restoring current installation state");
                this.wizard = restoredInstallation;
            }
        }

        // Fetch the user settings if they are not cached yet
        if (SettingsService.getUserSettings() == null) {
            retrieveUserSettings();
        }

        prepareDialogs();
        // A network change while a step is open checks the connection again, so that a submit publishes or saves.
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Called from onCreate before any submit can happen, because submitInstallation and the
     * receiver use the dialog without a null check.
     */
    void prepareDialogs() {
        submittingInstallationDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = getLayoutInflater();
        submittingInstallationDialog.setView(inflater.inflate(R.layout.dialog_submitting_installation, null));
    }

    /**
     * This runs each time the subclass sets its content view, which happens after this base
     * onCreate. That is why both bars are looked up here rather than in onCreate.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        this.offlineBar = (OfflineBarComponent) findViewById(com.daikineurope.ecare.ecareapp.R.id.offlineBar);
        this.progressBar = (DelayedProgressBarComponent) findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_wizard, menu);
        return true;
    }

    /**
     * Stores the wizard on every pause. The lifecycle pauses this screen before the next screen's
     * onCreate runs, and that onCreate picks the state up through getCurrentInstallation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        OfflineInstallationService.updateCurrentInstallation(wizard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        refreshOfflineBarState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.wizard != null) {
            this.wizard.persistState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Back starts the previous step and finishes this one rather than returning through the task
     * stack. On the first step it asks whether to discard or save. Going forward from scan units
     * may have passed through refrigerant charge, so back from location repeats the voucher check:
     * an active voucher returns to refrigerant charge, otherwise to scan units.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        switch (this.wizard.currentPage) {
            case STEP_SCAN_UNITS:
                confirmQuit();
                break;
            case STEP_LOCATION:
                // has_voucher_creation is a Boolean. A null value, like any null link in the
                // chain, counts as false and goes straight to scan units.
                if (this.wizard.transientState != null &&
                        this.wizard.transientState.stepScanUnitsState != null &&
                        this.wizard.transientState.stepScanUnitsState.current_product_range != null &&
                        this.wizard.transientState.stepScanUnitsState.current_product_range.has_voucher_creation != null &&
                        this.wizard.transientState.stepScanUnitsState.current_product_range.has_voucher_creation) {
                    checkCoolantStatusAndGoToRefrigerantOrStep(InstallationWizardState.InstallationWizardPages.STEP_SCAN_UNITS, true);
                    break;
                }
                goToStepScanUnits();
                finish();
                break;
            case STEP_COMMISSIONING_DATA:
                goToStepLocation();
                finish();
                break;
            case STEP_END_USER:
                goToStepCommissioningData();
                finish();
                break;
            case STEP_SERVICE_PARTNER:
                goToStepEndUser();
                finish();
                break;
            case STEP_REFRIGERANT_CHARGE:
                goToStepScanUnits();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and submitInstallation. The local receiver is
        // unregistered only if a submission set one.
        unregisterReceiver(connectivityChangeReceiver);
        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
            this.broadcastReceiver = null;
        }
        sqliteWrapper.close();
        super.onDestroy();
    }

    /**
     * Set by a subclass to hear the outcome of retrieveUserSettings. It may stay null, and every
     * callback checks for that.
     */
    UserSettingsListener userSettingsListener;
    void setUserSettingsListener(UserSettingsListener listener){
        this.userSettingsListener = listener;
    }

    /**
     * Becomes true as soon as the first request is sent, before its answer arrives. A second call
     * while that request is pending therefore counts as a repeat.
     */
    private Boolean fetchedUserSettingsOnce = false;
    /**
     * If settings are already cached, the call reports success at once and sends no request. After
     * a first attempt, a call reports failure straight away and still sends a new request whose
     * answer is also reported. The listener can therefore hear failure and then success.
     */
    void retrieveUserSettings() {
        if (SettingsService.getUserSettings() != null){
            if (this.userSettingsListener != null) {
                this.userSettingsListener.onLoadingUserSettingsSuccessful();
            }
            return;
        }

        if (fetchedUserSettingsOnce) {
            if (this.userSettingsListener != null) {
                this.userSettingsListener.onLoadingUserSettingsFailed();
            }
        }

        AuthenticationServiceWithOfflineSupport authDelegate = new AuthenticationServiceWithOfflineSupport();
        Log.d(TAG, "Get user settings");
        fetchedUserSettingsOnce = true;
        authDelegate.getUserSettings(new ServiceResultListener<UserSettingsRepsonse>() {
            @Override
            public void onResponse(UserSettingsRepsonse repsonse) {
                Log.d(TAG, "On response");
                // Fills the SettingsService cache that onCreate and the end-user step of
                // toNextPage read. An error leaves the cache empty, so the next onCreate fetches
                // again.
                SettingsService.setUserSettings(repsonse.settings);
                if (BaseInstallationWizardActivity.this.userSettingsListener != null) {
                    BaseInstallationWizardActivity.this.userSettingsListener.onLoadingUserSettingsSuccessful();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (BaseInstallationWizardActivity.this.userSettingsListener != null) {
                    BaseInstallationWizardActivity.this.userSettingsListener.onLoadingUserSettingsFailed();
                }
            }
        });
    }

    public void onQuitClick(MenuItem item){
        confirmQuit();
    }

    /**
     * Shows a list dialog and matches the clicked row's index to discardRegistration or
     * saveRegistration; any other index does nothing. Discarding finishes with RESULT_CANCELED and
     * deletes a stored offline copy. Saving stores the registration offline and finishes with an
     * empty success result.
     */
    void confirmQuit(){
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
        quitDialog.setTitle(R.string.title_confirmation_quit_registration)
            .setItems(R.array.quitRegistrationOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int choice) {
                    switch (choice){
                        case discardRegistration:
                            cancel();
                            break;
                        case saveRegistration:
                            saveRegistrationOffline();
                            break;
                    }
                }
            });

        AlertDialog alert = quitDialog.create();
        alert.show();
    }

    public void configureOfflineBar() {
        refreshOfflineBarState();
    }

    /**
     * Starts a connection check whose online callback calls reloadIfReconnected. The bar's
     * visibility is then set from ConnectionState.currentlyOnline as read right after the check
     * starts. The offline callback does nothing.
     */
    private void refreshOfflineBarState() {
        ConnectionState.isOnline(new ConnectionStateResultListener() {
            @Override
            public void isOnline() {
                Log.d("zendalio", "registration is back online!");
                reloadIfReconnected();
            }

            @Override
            public void isOffline() {

            }
        });

        if (offlineBar == null) {
            return;
        }

        if (!ConnectionState.currentlyOnline) {
            offlineBar.setVisibility(View.VISIBLE);
        } else {
            offlineBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing here. Subclasses in this package may override it to reload when the connection
     * returns.
     */
    void reloadIfReconnected() {
    }


    /**
     * Asks the refrigerant service whether a voucher is active for the user's professional id and
     * the product range's coolant type. An active voucher leads to refrigerant charge. An inactive
     * or empty answer, or a failed request, leads to step instead. Needs a user in SettingsService
     * and a non-null current product range.
     */
    private void checkCoolantStatusAndGoToRefrigerantOrStep(final InstallationWizardState.InstallationWizardPages step, boolean finish) {
        User user = SettingsService.getUser();
        String token = SettingsService.getToken();
        String coolant = this.wizard.transientState.stepScanUnitsState.current_product_range.coolant_type;

        ApiProvider.refrigerantService().active(user.professional.id, coolant, token).enqueue(new Callback<CoolantActiveResponse>() {
            @Override
            public void onResponse(Call<CoolantActiveResponse> call, Response<CoolantActiveResponse> response) {
                if (response.body() != null && response.body().is_voucher_active) {
                    Log.i(TAG, "coolant is active, proceeding with refrigerant step");
                    goToStep(InstallationWizardState.InstallationWizardPages.STEP_REFRIGERANT_CHARGE);
                } else {
                    Log.i(TAG, "coolant is not, proceeding to step: " + step);
                    goToStep(step);
                }
                // Finishing only after the answer arrives keeps this screen open while the request
                // runs. The failure path finishes the same way.
                if (finish) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CoolantActiveResponse> call, Throwable t) {
                Log.e(TAG, "error getting coolant active state", t);
                goToStep(step);
                if (finish) {
                    finish();
                }
            }
        });
    }

    /**
     * Maps a page to the method that starts it. It never finishes this activity; the callers do
     * that.
     */
    private void goToStep(InstallationWizardState.InstallationWizardPages step) {
        switch (step) {
            case STEP_SCAN_UNITS:
                goToStepScanUnits();
                break;
            case STEP_LOCATION:
                goToStepLocation();
                break;
            case STEP_COMMISSIONING_DATA:
                goToStepCommissioningData();
                break;
            case STEP_END_USER:
                goToStepEndUser();
                break;
            case STEP_SERVICE_PARTNER:
                goToStepServicePartner();
                break;
            case STEP_REFRIGERANT_CHARGE:
                goToStepRefrigerant();
                break;
        }
    }

    /**
     * Saves the step's inputs first, so the stored registration is current before leaving. Forward
     * order is scan units, refrigerant charge (only with an active voucher), location,
     * commissioning data, end user, then service partner or submission.
     */
    protected void toNextPage() {
        saveRegistrationProgress();
        switch (this.wizard.currentPage) {
            case STEP_SCAN_UNITS:
                // A null range or a null has_voucher_creation skips the voucher check and goes on
                // to location.
                if (this.wizard.transientState.stepScanUnitsState.current_product_range != null &&
                        this.wizard.transientState.stepScanUnitsState.current_product_range.has_voucher_creation != null &&
                        this.wizard.transientState.stepScanUnitsState.current_product_range.has_voucher_creation) {
                    checkCoolantStatusAndGoToRefrigerantOrStep(InstallationWizardState.InstallationWizardPages.STEP_LOCATION, true);
                    break;
                }
                goToStepLocation();
                finish();
                break;
            case STEP_LOCATION:
                goToStepCommissioningData();
                finish();
                break;
            case STEP_COMMISSIONING_DATA:
                goToStepEndUser();
                finish();
                break;
            case STEP_END_USER:
                // The service partner step appears only when the user has an affiliate and the
                // cached settings list at least one affiliate professional. Otherwise, for example
                // when settings never loaded, the user becomes their own service partner and the
                // registration is submitted at once.
                User user = SettingsService.getUser();
                UserSettings settings = SettingsService.getUserSettings();
                if (user != null
                        && user.affiliate != null
                        && settings != null
                        && settings.affiliate_professionals.length > 0) {
                    // If yes, start step5 service partner
                    Log.i(TAG, "user settings is not null");
                    goToStepServicePartner();
                    finish();
                } else {
                    // If user does not have affiliate_professionals
                    // we use the ourselves as service partner
                    AddedServicePartnerChoice choice = new AddedServicePartnerChoice();
                    choice.self_service = true;
                    // With self_service set, -1 points at no entry of affiliate_professionals.
                    choice.affiliate_professional_index = -1;
                    this.wizard.servicePartner = choice;
                    Log.i(TAG, "user affiliate is null");
                    // and submit the installation
                    submitInstallation();
                }
                break;
            case STEP_SERVICE_PARTNER:
                submitInstallation();
                break;
            case STEP_REFRIGERANT_CHARGE:
                // Refrigerant charge sits between scan units and location in both directions.
                goToStepLocation();
                finish();
                break;
        }
    }

    /**
     * When the wizard came from a lead, the lead detail goes to the scan step as JSON.
     */
    private void goToStepScanUnits() {
        Intent step1 = null;
        if (this.wizard.leadDetail != null) {
            step1 = IntentBuilder.buildForStep1(this, this.wizard.leadDetail);
        } else {
            step1 = IntentBuilder.buildForStep1(this);
        }
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new step. The
        // final setResult therefore reaches the wizard's opener, however many steps lie in
        // between.
        step1.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(step1);
    }

    private void goToStepRefrigerant() {
        Intent step2 = IntentBuilder.buildForStepRefrigerant(this);
        step2.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(step2);
    }

    private void goToStepCommissioningData() {
        // Builder names don't follow page order. Location uses buildForStep3 yet comes before
        // commissioning data, which uses buildForStep2.
        Intent step2 = IntentBuilder.buildForStep2(this);
        step2.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(step2);
    }

    private void goToStepLocation() {
        Intent step3 = IntentBuilder.buildForStep3(this);
        step3.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(step3);
    }

    private void goToStepEndUser() {
        Intent step4 = IntentBuilder.buildForStep4(this);
        step4.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(step4);
    }

    private void goToStepServicePartner() {
        Intent step5 = IntentBuilder.buildForStep5(this);
        step5.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(step5);
    }

    /**
     * When online, shows the blocking dialog, hands the wizard, user and token to the publisher
     * service, and registers for its broadcast. When offline, saves the registration instead and
     * finishes with an empty success.
     */
    private void submitInstallation(){
        if (ConnectionState.currentlyOnline){
            // A finishing activity may no longer have a window, so the dialog is skipped then.
            // Publishing still starts.
            if (!isFinishing()) {
                // Show submitting dialog
                submittingInstallationDialog.show();
            }

            // Submit installation through the publisher service
            User user = SettingsService.getUser();
            String token = SettingsService.getToken();
            InstallationPublisherIntentService.startSubmitInstallation(this, this.wizard, user, token);

            // Register local broadcast manager to handle submit response
            if (this.broadcastReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            this.broadcastReceiver = new InstallationPublishBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            // This action must match the one the publisher service broadcasts and the check in
            // onReceive.
            filter.addAction("eu.zendalio.daikin.ecare.broadcast.INSTALLATION_PUBLISHED");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, filter);
        } else {
            saveRegistrationOffline();
        }
    }


    // Listener for service
    private class InstallationPublishBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (submittingInstallationDialog.isShowing()) {
                submittingInstallationDialog.dismiss();
            }
            if (intent.getAction().equals("eu.zendalio.daikin.ecare.broadcast.INSTALLATION_PUBLISHED")) {
                String status = intent.getStringExtra("status");

                // "success-noaccess" (an affiliate services it) passes the partner's name and no
                // installation id of the user's own.
                if (status.equals("success") || status.equals("success-noaccess")) {
                    // Read data
                    String data = intent.getStringExtra("data");
                    String data_succesfull_install = "";

                    // For example, status "success" with data "X" gives mail "X" and data "X".
                    // "success-noaccess" gives mail "" while data keeps what the service sent.
                    if (status.equals("success")) {
                        data_succesfull_install = data;
                    }
                    String data_servicepartner = intent.getStringExtra("data-servicepartner");
                    Boolean hems_enabled = intent.getBooleanExtra("hems_enabled", false);

                    Log.d(TAG, "---- success ---- " + data_succesfull_install);
                    succeed(data_succesfull_install, data_servicepartner,hems_enabled, data);
                } else {
                    String data = intent.getStringExtra("data");
                    Log.e(TAG, "---- errors ---- " + data);
                    showApiErrors(data);
                }
            }
        }
    }

    public void discardProgress() {
        cancel();
    }

    /**
     * Sets RESULT_OK with the data, service partner and hems_enabled extras, then finishes. For
     * example, mail "" with hems_enabled false replaces data with "", while hems_enabled true
     * keeps data as sent.
     */
    protected void succeed(String mail, String servicePartner, Boolean hems_enabled, String data) {
        // Without an installation id of the user's own (an affiliate services it, or it was only
        // saved) and without HEM, no id goes back: the caller shows the service partner, if any.
        if (!hems_enabled && (mail == null || mail.isEmpty())){
            data = mail;
        }
        Intent intent = new Intent();
        intent.putExtra("data", data);
        intent.putExtra("data-servicepartner", servicePartner);
        intent.putExtra("hems_enabled", hems_enabled);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finishes with RESULT_CANCELED and the extra intent=cancel. The stored offline copy is
     * deleted only when the wizard has an offlineInstallationId.
     */
    protected void cancel() {
        Intent intent = new Intent();
        intent.putExtra("intent", "cancel");

        setResult(RESULT_CANCELED, intent);

        // Delete the stored offline installation, if any
        if(this.wizard.offlineInstallationId != null) {
            sqliteWrapper.deleteInstallation(this.wizard.offlineInstallationId);
        }

        finish();
    }

    /*****************************************************************
     * Registration state managing
     ****************************************************************/

    public abstract void publishState();

    /**
     * Runs on SerialExecutor, so saves happen in order; the saved registration stays in the
     * database.
     */
    private void saveRegistrationOffline(){
        // publishState runs on the calling thread before the save is queued, so the executor
        // writes a wizard that holds the step's latest inputs.
        publishState();
        SerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sqliteWrapper.saveScannedInstallation(wizard);
                // With empty mail and hems_enabled false, succeed returns empty data and no
                // service partner.
                succeed("", "", false, "");
            }
        });
    }

    /**
     * Unlike the offline save, this runs synchronously: toNextPage waits for publishState and the
     * database write before moving on.
     */
    private void saveRegistrationProgress(){
        publishState();
        sqliteWrapper.saveScannedInstallation(wizard);
    }

    /**
     * Both texts are lowercased, so the known key-account e-mail message matches in any letter
     * case and gets its own message. Anything else shows the generic message with the raw data
     * under technical details.
     */
    private void showApiErrors(String data) {
        if (data.toLowerCase().contains("keyAccountEmail: Email does not belong to keyAccount".toLowerCase())) {
            AlertUtils.showError(this, R.string.saving_installation_error, R.string.register_installation_key_account_email_not_known);
        } else {
            AlertUtils.showError(this, R.string.saving_installation_error, getString(R.string.error_occurred_while_saving_registration) + System.lineSeparator() + System.lineSeparator() +
                    getString(R.string.technical_details) + System.lineSeparator() + data);
        }
    }

    /**
     * Hides the bar while reconnecting. refreshOfflineBarState shows it again if the connection is
     * still down.
     */
    @Override
    public void startReconnecting() {
        Log.d("CN", "start  reconnecting");
        offlineBar.setVisibility(View.GONE);
        refreshOfflineBarState();
    }

    @Override
    public void reconnectingFailed() {
        offlineBar.setVisibility(View.VISIBLE);
    }

    public static class IntentBuilder {
        public static Intent buildForStep1(Context context) {
            return new Intent(context, InstallationStepScanUnitsActivity.class);
        }

        /**
         * The lead detail travels as Gson JSON in the data extra, so the scan step must parse the
         * same type back.
         */
        public static Intent buildForStep1(Context context, InstallationDetail leadDetail){
            Gson gson = new Gson();
            String leadDetailJsonString = gson.toJson(leadDetail);

            Intent intent = new Intent(context, InstallationStepScanUnitsActivity.class);
            intent.putExtra("data", leadDetailJsonString);
            // The extra key "Reason" and its value must match what the scan units step reads.
            intent.putExtra("Reason", IntentCodes.ScanFromLeadCode);
            return intent;
        }

        public static Intent buildForStep2(Context context) {
            return new Intent(context, InstallationStepCommissioningActivity.class);
        }

        public static Intent buildForStepRefrigerant(Context context) {
            return new Intent(context, RefrigerantChargeActivity.class);
        }

        public static Intent buildForStep3(Context context) {
            return new Intent(context, InstallationStepProjectLocationActivity.class);
        }

        public static Intent buildForStep4(Context context) {
            return new Intent(context, InstallationStepEndUserActivity.class);
        }

        public static Intent buildForStep5(Context context) {
            return new Intent(context, InstallationStepServicePartnerActivity.class);
        }
    }
}
