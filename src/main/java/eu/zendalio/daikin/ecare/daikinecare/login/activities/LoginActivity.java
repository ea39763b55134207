/*
 * Drives the login screen: it checks the typed email and password, fetches a token, then sends a
 * user authentication and an installer HEM authentication one after the other with the same
 * credentials, loads user settings, and opens HomeActivity. onLoginClicked starts the chain and
 * onGetToken fans out into the two authentication calls. onAuthenticate stores the user and calls
 * retrieveUserSettings, whose outcome comes back through the UserSettingsListener that this
 * activity registers on itself. The loginSuccess and userSettingsRetrieved flags are reset on each
 * click, so onLoginSuccess navigates at most once per attempt and only after settings have loaded
 * or failed. Saved credentials are filled in and submitted on create, and every failure routed to
 * onInvalidInput clears them.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.EmailValidator;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration.FirebaseConfigurationProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration.RemoteConfigurationProvider;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.models.TokenApiModel;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsListener;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsRepsonse;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.AuthenticationServiceWithOfflineSupport;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.AuthenticateHEMRequest;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.responses.AuthenticateHEMApiModel;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallerHemService;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchActivity;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.RulerActivity;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements UserSettingsListener {
    private static final String TAG = "LOGIN";


    /**
     * Intent extra key under which a launching intent carries an installation id;
     * handleNotificationPayload reads it.
     */
    public static String InstallationIdIntentKey = "InstallationId";


    ImageView quickSearchImageView;
    TextView quickSearchTitleTextView;
    TextView quickSearchDescriptionTextView;
    Button quickSearchButton;
    Button edoctorButton;
    private LinearLayout progressBar;
    EditText emailText;
    EditText passwordText;
    Button forgotPasswordTextLink;
    /**
     * Queried once in onCreate to choose between the eDoctor and the plain quick-search card
     * layout.
     */
    private ActivityProvider activityProvider = new ActivityProvider();
    /**
     * Receives the outcome of retrieveUserSettings; onCreate sets it to this activity, and while
     * it is null settings are still fetched but nobody is told.
     */
    private UserSettingsListener userSettingsListener;
    /**
     * Set true just before each network fetch of user settings; a later retrieveUserSettings with
     * no cached settings then reports a failure before fetching again.
     */
    private Boolean fetchedUserSettingsOnce = false;
    /**
     * Keeps onLoginSuccess from starting HomeActivity more than once per attempt; onLoginClicked
     * resets it.
     */
    private Boolean loginSuccess = false;
    private RemoteConfigurationProvider remoteConfiguration;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.title_login);

        Log.d(TAG,"Initialize remote configuration");
        // Remote configuration is created and its load is started before any view is bound.
        this.remoteConfiguration = new FirebaseConfigurationProvider();
        this.remoteConfiguration.load();

        Log.d(TAG, "Check for notification payload");
        // Only reads the launching intent, so it can run before the views are looked up.
        handleNotificationPayload();

        emailText = (EditText) findViewById(R.id.emailText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        progressBar = (LinearLayout) findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        quickSearchTitleTextView = (TextView) findViewById(R.id.textViewQuickSearch);
        quickSearchDescriptionTextView = (TextView) findViewById(R.id.textViewNeedToResolve);
        quickSearchImageView = (ImageView) findViewById(R.id.imageViewQuickSearch);
        quickSearchButton = (Button) findViewById(R.id.quickSearchButton);

        edoctorButton = (Button) findViewById(R.id.edoctorButton);
        edoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEdoctor();
            }
        });

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked(v);
            }
        });

        // Both layout methods use the card views bound above, so this must come after those
        // lookups.
        if (activityProvider.canEDoctorFromLoginscreen(this)) {
            setLayoutForEDoctor();
        } else {
            setDefaultLayout();
        }

        // Credentials saved by an earlier successful authentication are put back into the fields
        // and submitted through the normal click path, so validation runs as it does for a manual
        // tap.
        AuthenticateRequestModel preFilledCredentials = SettingsService.getCredentials();
        if (preFilledCredentials != null) {
            Log.i(TAG, "using previously stored credentials");
            emailText.setText(preFilledCredentials.email);
            passwordText.setText(preFilledCredentials.password);
            loginButton.callOnClick();
        }

        // Without this registration retrieveUserSettings would report neither success nor failure,
        // and onLoginSuccess would never be reached from the settings side.
        setUserSettingsListener(this);

        forgotPasswordTextLink = findViewById(R.id.forgotPasswordButton);
        // findViewById returns null when the inflated layout has no view with this id, so the
        // underline is applied only when the button exists.
        if (forgotPasswordTextLink != null) {
            forgotPasswordTextLink.setPaintFlags(forgotPasswordTextLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        TextView versionTextView = (TextView) findViewById(R.id.appVersionTextView);
        String versionName = getVersionName();
        // A null version means the package lookup failed; the label is then hidden rather than
        // showing an empty placeholder.
        if (versionName != null) {
            versionTextView.setVisibility(View.VISIBLE);
            versionTextView.setText(String.format(getString(R.string.appversion), versionName));
        } else {
            versionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the versionName from the app's own PackageInfo, or null if PackageManager throws
     * NameNotFoundException.
     */
    String getVersionName() {
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    void setLayoutForEDoctor() {
        quickSearchImageView.setImageResource(R.drawable.edoctor_login);
        quickSearchTitleTextView.setText(R.string.e_doctor);
        quickSearchDescriptionTextView.setText(R.string.quick_search_description_text_view);
        quickSearchButton.setText(R.string.quick_error_code_lookup);
        edoctorButton.setVisibility(View.VISIBLE);
    }

    void setDefaultLayout() {
        quickSearchImageView.setImageResource(R.drawable.quicksearch);
        quickSearchTitleTextView.setText(R.string.quicksearch);
        quickSearchDescriptionTextView.setText(R.string.edoctor_quicksearch_description_text);
        quickSearchButton.setText(R.string.start_quicksearch_button);
        edoctorButton.setVisibility(View.GONE);
    }

    void startEdoctor() {
        // Reads the shared online flag at click time; when offline a dialog is shown and the
        // screen stays as it is.
        if (ConnectionState.currentlyOnline) {
            Intent eDoctor = new Intent(this, EdoctorOverviewActivity.class);
            startActivity(eDoctor);
            // Zero resource ids turn off the enter and exit animations for this switch.
            overridePendingTransition(0, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_internet_connection_not_scanning)
                    .setMessage(R.string.edoctor_can_not_be_used_offline);
            builder.create().show();
        }
    }

    void handleNotificationPayload() {
        Log.d(TAG, "handling notifications payload");
        // getStringExtra returns null when the extra is absent, so a normal launch stores null as
        // the installation to open.
        String installationIdFromPayload = this.getIntent().getStringExtra(LoginActivity.InstallationIdIntentKey);

        Log.d(TAG, "session will be used to open installation " + installationIdFromPayload);
        SettingsService.setOpenInstallationId(installationIdFromPayload);
    }

    /**
     * Shared failure handler: hides the progress overlay, shows the given message or the generic
     * login_failed text, and clears saved credentials so the next onCreate does not submit them
     * again.
     */
    private void onInvalidInput(@Nullable String message) {
        progressBar.setVisibility(View.GONE);

        if (message != null) {
            ToastFactory.show(message);
        }
        else {
            ToastFactory.show(getString(R.string.login_failed));
        }

        SettingsService.clearLoginCredentials();
    }

    private void onLoginSuccess() {
        // Navigates only when settings have finished loading and this attempt has not navigated
        // yet. Example: settings arrive first, so the settings callback navigates and a later HEM
        // response finds loginSuccess true and does nothing; if the HEM response comes first, it
        // returns here without action and the settings callback navigates later.
        if (loginSuccess == false && userSettingsRetrieved == true) {
            loginSuccess = true;
            User user = SettingsService.getUser();
            String email  = SettingsService.getUserEmail();
            // Crashlytics custom keys attach the serialized user and, when known, the email to
            // crash reports sent after this point.
            FirebaseCrashlytics.getInstance().setCustomKey("\ud83d\udc71\ud83c\udffb\u200d\ufe0f User", new Gson().toJson(user));

            if (email != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("\ud83d\udc71\ud83c\udffb\u200d User e-mail", email);
            }

            progressBar.setVisibility(View.GONE);

            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A non-null user is stored and settings loading begins; a null body counts as a failed login.
     */
    private void onAuthenticate(User user) {
        if (user != null) {
            SettingsService.setUser(user);
            // Clearing the cached settings makes retrieveUserSettings take the network branch, so
            // every fresh login fetches settings for the new user.
            SettingsService.setUserSettings(null);
            Log.i(TAG, "login succeeded");
            retrieveUserSettings();
        }
        else {
            Log.w(TAG, "authenticate() returned an empty body!");
            onInvalidInput(null);
        }
    }

    void retrieveUserSettings() {

        // Cached settings short-circuit to an immediate success without any request.
        if (SettingsService.getUserSettings() != null) {
            if (this.userSettingsListener != null) {
                this.userSettingsListener.onLoadingUserSettingsSuccessful();
            }
        }
        else {
            if (fetchedUserSettingsOnce) {
                if (this.userSettingsListener != null) {
                    this.userSettingsListener.onLoadingUserSettingsFailed();
                }
            }

            AuthenticationServiceWithOfflineSupport service = new AuthenticationServiceWithOfflineSupport();
            Log.d(TAG, "Get user settings");
            fetchedUserSettingsOnce = true;
            service.getUserSettings(new ServiceResultListener<UserSettingsRepsonse>() {
                @Override
                public void onResponse(UserSettingsRepsonse response) {
                    Log.d(TAG, "On response");
                    // Settings are stored before the listener is notified, so code run from
                    // onLoadingUserSettingsSuccessful already sees them.
                    SettingsService.setUserSettings(response.settings);
                    if (LoginActivity.this.userSettingsListener != null) {
                        LoginActivity.this.userSettingsListener.onLoadingUserSettingsSuccessful();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (LoginActivity.this.userSettingsListener != null) {
                        LoginActivity.this.userSettingsListener.onLoadingUserSettingsFailed();
                    }
                }
            });
        }
    }

    void setUserSettingsListener(UserSettingsListener userSettingsListener) {
        this.userSettingsListener = userSettingsListener;
    }

    /**
     * Needs both a body and a non-null token; the token is stored, but navigation still waits in
     * onLoginSuccess until settings have been retrieved.
     */
    private void onAuthenticateHem(AuthenticateHEMApiModel apiModel) {
        if (apiModel != null && apiModel.getToken() != null) {
            SettingsService.setHemToken(apiModel.getToken());
            Log.i(TAG, "HEM authentication succeeded");
            onLoginSuccess();
        } else {
            Log.w(TAG, "authenticate HEM returned an empty body!");
            onInvalidInput(null);
        }
    }

    /**
     * Stores the token, then sends the token-based user authentication and, without waiting for
     * it, the HEM authentication, which takes only the email and password.
     */
    private void onGetToken(TokenApiModel tokenApiModel) {
        if (tokenApiModel != null) {
            String token = tokenApiModel.getToken();
            Log.i(TAG, "using token");

            SettingsService.setToken(token);
            AuthenticationServiceWithOfflineSupport service = new AuthenticationServiceWithOfflineSupport();
            // Credentials are read from the fields when the token response arrives, not when the
            // button was tapped.
            final AuthenticateRequestModel credentials = AuthenticateRequestModel.fromCredentials(emailText.getText().toString(), passwordText.getText().toString());
            service.authenticate(credentials, token, new ServiceResultListener<User>() {
                @Override
                public void onResponse(User user) {
                    // Saving here lets onCreate fill in and submit these credentials on the next
                    // start.
                    SettingsService.setCredentials(credentials);
                    onAuthenticate(user);
                }

                @Override
                public void onError(String errorMessage) {
                    onInvalidInput(null);
                }
            });

            // Authenticate installer HEM
            AuthenticateHEMRequest apiRequest = AuthenticateHEMRequest.Companion.fromCredentials(emailText.getText().toString(), passwordText.getText().toString());
            InstallerHemService serviceHem = new InstallerHemService();
            // Its failure shows the HEM-specific message instead of the generic one and clears
            // saved credentials like every other failure.
            serviceHem.authenticateHem(apiRequest, new ServiceResultListener<AuthenticateHEMApiModel>() {
                @Override
                public void onResponse(AuthenticateHEMApiModel response) {
                    SettingsService.setCredentials(credentials);
                    onAuthenticateHem(response);
                }

                @Override
                public void onError(String errorMessage) {
                    // getString is used here rather than passing null so the user can tell the HEM
                    // step from the main login.
                    onInvalidInput(getString(R.string.login_HEM_failed));
                }
            });
        }
        else {
            Log.w(TAG, "getToken() returned an empty body!");
            onInvalidInput(null);
        }
    }

    private void onLoginClicked(View v) {
        // Invalid input stops here with field errors shown and no request made.
        if (!this.validateUserInput()){
            return;
        }

        // Both flags are reset before the requests go out so results from a new attempt can
        // navigate again.
        loginSuccess = false;
        userSettingsRetrieved = false;
        progressBar.setVisibility(View.VISIBLE);
        AuthenticationServiceWithOfflineSupport service = new AuthenticationServiceWithOfflineSupport();
        service.getToken(new ServiceResultListener<TokenApiModel>() {
            @Override
            public void onResponse(TokenApiModel response) {
                onGetToken(response);
            }

            @Override
            public void onError(String errorMessage) {
                onInvalidInput(null);
            }
        });
    }

    /**
     * Checks both fields without stopping at the first error, so each gets its own error text.
     * Example: an empty email with password "x" marks the email as required and returns false;
     * "a@b" that EmailValidator rejects gets invalid_emailaddress.
     */
    private boolean validateUserInput() {
        boolean emailOk = true;
        String email = this.emailText.getText().toString();
        String password = this.passwordText.getText().toString();

        if (email.length() == 0) {
            emailText.setError(getString(R.string.field_is_required));
            emailOk = false;
        } else if (!EmailValidator.validate(email)) {
            emailText.setError(getString(R.string.invalid_emailaddress));
            emailOk = false;
        }

        boolean passwordOk;
        if (password.length() == 0) {
            passwordOk = false;
            passwordText.setError(getString(R.string.field_is_required));
        } else {
            passwordOk = true;
        }

        return emailOk && passwordOk;
    }

    public void forgotPasswordTouched(View view) {
        // Resources.getSystem gives the device-wide configuration, so the page uses the system
        // locale rather than any locale the app applies itself.
        Resources resources = Resources.getSystem();
        Locale myLocale = resources.getConfiguration().locale;

        String countryCode = myLocale.getCountry();
        String languageCode = myLocale.getLanguage();

        String defaultForgotPasswordUrl = BuildHelper.getForgotPasswordUrl();
        // Country and language are appended as query parameters; for a locale of language nl and
        // country BE the suffix is "?c=BE&l=nl".
        String cc = "?c=" + countryCode;
        String lc = "&l=" + languageCode;
        String forgotPasswordUrl = defaultForgotPasswordUrl + cc + lc;

        Log.d("login", "attempting to open " + forgotPasswordUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forgotPasswordUrl)));
    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute requires; no
     * listener in this file is attached to it.
     */
    public void onQuickErrorCodeLookup(View view) {
        Intent intent = new Intent(this, QuickSearchActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    public void onShowRefrigerantSlider(View view) {
        Intent intent = new Intent(this, RulerActivity.class);
        startActivity(intent);
    }

    /**
     * True once the settings fetch has finished, whether it succeeded or failed; onLoginClicked
     * resets it.
     */
    private Boolean userSettingsRetrieved = false;

    @Override
    public void onLoadingUserSettingsSuccessful() {
        userSettingsRetrieved = true;
        onLoginSuccess();
    }

    @Override
    public void onLoadingUserSettingsFailed() {
        userSettingsRetrieved = true;
        onLoginSuccess();
        ToastFactory.show(getString(R.string.limited_functionality_available_due_to_error_fetching_user_information));
    }

    public void onShowTechnicalDataHub(View view) {
        String baseUrl =  "https://product-docs.example/";
        // The value from LanguageMap is appended directly after the base address as the final path
        // segment.
        final String countryCode = LanguageMap.getTDHLanguage();
        final String url = baseUrl + countryCode;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
