/*
 * Builds the home screen and decides which tiles, greeting and logo the current user sees.
 * onCreate first loads the activity provider's feature checks, since every later can… query reads
 * them. It then inflates the layout, picks the logo by the logo view's tag, and shows or hides
 * sections by the stored user's permissions. Next it handles a pending installation-detail request
 * and runs the Play in-app update check only when no detail is being opened. Finally it observes
 * and downloads the documents manifest. An immediate update's result comes back through
 * onActivityResult under IMMEDIATE_UPDATE_REQUEST_CODE.
 */
package eu.zendalio.daikin.ecare.daikinecare.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.documents.Coroutines;
import eu.zendalio.daikin.ecare.daikinecare.documents.DocumentsManifestLoader;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.Branding;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.HomeTileComponent;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.login.models.AffiliateLogoPreferences;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.AdditionalToolsComponent;

import kotlin.Unit;

public class HomeActivity extends BaseBottomNavigationActivity {

    private static String TAG = "HomeActivity";
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to recognise the update
     * flow's result.
     */
    private static final Integer IMMEDIATE_UPDATE_REQUEST_CODE = 1867;
    /**
     * The logo view's tag in the inflated layout must equal one of these two values; configureLogo
     * switches on it to choose the pad or phone drawable.
     */
    private static final String LOGO_TAG_NORMAL = "size-normal";
    private static final String LOGO_TAG_LARGE = "size-large-land";
    ImageView logo;
    String logoTag;
    /**
     * Stays null when the provider disallows app updates; both update methods check for null and
     * return early.
     */
    AppUpdateManager appUpdateManager = null;
    private ActivityProviderProtocol activityProvider = new ActivityProvider();
    private DocumentsManifestLoader loader = new DocumentsManifestLoader();

    public void onMyInstallationsClick(View ignored) {
        showMyInstallations();
    }

    public void onEconfiguratorClick(View ignored) {
        showEconfigurator();
    }

    public void onProfileButtonClick(View view) {
        Intent intent = new Intent(this, AccountOptionsActivity.class);
        startActivity(intent);
    }

    public void onEdoctorClick(View view) {
        showEdoctor();
    }

    public void onEpartsClick(View view) {
        Intent intent = new Intent(this, EpartsOverviewActivity.class);
        startActivity(intent);
    }

    /**
     * Needs logo and logoTag set first, so onCreate calls it only after setContentView and reading
     * the tag. Without a stored user it builds preferences from (false, false). An unknown tag
     * only logs an error and leaves the logo's background as it is.
     */
    void configureLogo() {
        AffiliateLogoPreferences affiliate;
        User user = SettingsService.getUser();
        if (user == null) {
            affiliate = new AffiliateLogoPreferences(false, false);
        } else {
            affiliate = new AffiliateLogoPreferences(user.affiliate);
        }
        switch (logoTag) {
            case LOGO_TAG_LARGE:
                logo.setBackground(ContextCompat.getDrawable(this, Branding.getPreferredLogoPad(affiliate)));
                break;
            case LOGO_TAG_NORMAL:
                logo.setBackground(ContextCompat.getDrawable(this, Branding.getPreferredLogoPhone(affiliate)));
                break;
            default:
                Log.e(TAG, "The logo in the HomeActivity is not configured with the correct tag.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Language issue", "HomeActivity - OnCreate: " + LanguageMap.getCurrentLocale().getLanguage() + " (LanguageMap) | " +
                SettingsService.getLanguage() + " (SettingsService.getLanguage())");
        // Must run before any canAppUpdate, canEparts or canDocuments call below.
        activityProvider.load();
        if (activityProvider.canAppUpdate(this)) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        setContentView(R.layout.activity_home);
        logo = findViewById(R.id.logo);
        // The tag comes from the layout, so the chosen layout variant decides which logo branch
        // configureLogo takes.
        logoTag = logo.getTag().toString();
        configureLogo();
        loadNavigation();
        // Read after loadNavigation so the bar's Home item can be marked as the current screen.
        BottomNavigationView bottomNavigationView = navigation;
        MenuItem itemHome = bottomNavigationView.getMenu().findItem(R.id.navigation_home);
        itemHome.setChecked(true);
        final LinearLayout installationsSection = findViewById(R.id.myInstallationSection);
        TextView welcomeTextView = findViewById(R.id.welcomeTextView);
        User user = SettingsService.getUser();
        // With no stored user, every tile keeps its layout visibility and the greeting is left
        // untouched.
        if (user != null) {
            Log.i(TAG, "user is not null");
            if (!activityProvider.canEparts(this)) {
                HomeTileComponent epartsView = findViewById(R.id.epartsSection);
                epartsView.setVisibility(View.GONE);
            }
            // External users lose the installations and configurator tiles whatever their read
            // permission, and get no personalised greeting.
            if (user.isExternal()) {
                // external users cannot see the installations
                installationsSection.setVisibility(View.GONE);
                // they also don't have access to the new configurator
                HomeTileComponent econfiguratorSection = findViewById(R.id.econfigSection);
                econfiguratorSection.setVisibility(View.GONE);
            } else {
                if (user.canReadInstallations()) {
                    installationsSection.setVisibility(View.VISIBLE);
                } else {
                    installationsSection.setVisibility(View.GONE);
                }
                // findViewById returns null when the inflated layout has no such view, and then
                // the greeting is skipped.
                if (welcomeTextView != null) {
                    if (user.professional != null && user.professional.full_name != null) {
                        String welcomeString = getResources().getString(R.string.welcome) + ", ";
                        String text = welcomeString + user.professional.full_name;
                        Spannable spannable = new SpannableString(text);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Resource.getColor(R.color.colorDaikinBlue));
                        // Only the name gets the blue colour, e.g. "Welcome, " (9 chars) plus
                        // "Ann" gives a 12-char text and a span over 9..12.
                        spannable.setSpan(colorSpan, welcomeString.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        welcomeTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                    } else {
                        welcomeTextView.setText(R.string.welcome);
                    }
                }
            }
        }
        // False only when a pending installation detail is being opened; in that case the update
        // check is skipped.
        Boolean showLatestVersionForm = handleNotificationPayload();

        if (showLatestVersionForm) {
            checkForVersionUpdates();
        }

        if (activityProvider.canDocuments(this)) {
            // The activity is the lifecycle owner, so updates arrive only while it is active. An
            // empty manifest leaves the documents section in its default state.
            loader.getManifest().observe(this, manifest -> {
                if (!manifest.getItems().isEmpty()) {
                    AdditionalToolsComponent additionalTools = findViewById(R.id.additionalToolsComponent);
                    additionalTools.enableDocumentsSection();
                }
            });
            // Runs after the observer is registered; the loaded manifest reaches the screen only
            // through that observer.
            downloadManifest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A non-OK result from the update flow is logged to Crashlytics in two formats. Other
        // request codes go straight to super, which is always called.
        if (requestCode == IMMEDIATE_UPDATE_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("Update flow failed! Result code: " + resultCode);
                crashlytics.log("UPDATE_FAILED " + resultCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the update check may run. True means there is no pending installation id, or
     * the request was refused and the stored id cleared so it is not retried. False means the
     * installations screen was opened instead.
     */
    boolean handleNotificationPayload() {
        Log.d(TAG, "handling notifications payload");
        String installationId = SettingsService.getOpenInstallationId();
        if (installationId != null) {
            Log.d(TAG, "request to open installation detail " + installationId);
            // With no stored user the request is refused the same way as without read
            // permission.
            User user = SettingsService.getUser();
            if (user == null || !user.canReadInstallations()) {
                Log.e(TAG, "the user is not allowed to read installations, canceling request to open detail");
                SettingsService.setOpenInstallationId(null);
                return true;
            }
            showMyInstallations();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only a success listener is attached, so a failed info request does nothing. An already
     * downloaded update is completed first. Otherwise an available update starts only if the
     * immediate type is allowed.
     */
    void checkForVersionUpdates() {
        AppUpdateManager appUpdateManager = this.appUpdateManager;
        if (appUpdateManager == null) {
            Log.d("zendalio", "app update is disabled");
            return;
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                this.appUpdateManager.completeUpdate();
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request the update.
                startImmediateUpdate(appUpdateInfo);
            }
        });
    }

    /**
     * Repeats the null check because it can be called apart from checkForVersionUpdates. A
     * SendIntentException is recorded to Crashlytics and printed, and the screen carries on
     * without updating.
     */
    void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        final AppUpdateManager appUpdateManager = this.appUpdateManager;
        if (appUpdateManager == null) {
            Log.d("zendalio", "app update is disabled");
            return;
        }
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                    this, IMMEDIATE_UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            e.printStackTrace();
        }

    }

    private void downloadManifest() {
        Coroutines coroutines = new Coroutines();
        // showError is the error callback. The continuation's handler ignores both its result and
        // its error, because the manifest is delivered through the LiveData observed in onCreate.
        this.loader.load(this, this::showError, coroutines.getContinuation((unit, e) -> {}));
    }

    /**
     * Returns Unit.INSTANCE to match the Kotlin function type the loader expects; it only logs a
     * warning and shows nothing to the user.
     */
    private Unit showError() {
        Log.w("zendalio", "Implement an error message!");
        return Unit.INSTANCE;
    }


}
