/*
 * Shows and edits the signed-in user's account settings, all read from and written to
 * SettingsService. The public click methods that take a View open dialogs through choose, which
 * stores the pick and calls showSettings to redraw the three setting values. The notifications
 * switch mirrors whether a push registration id is stored. register and deregister call the
 * notifications API asynchronously and keep the stored token and registration id in step with the
 * server's answer. Logout first deregisters the device when a registration exists, then clears the
 * login data and restarts the app's launcher task.
 */
package eu.zendalio.daikin.ecare.daikinecare.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.LocalizedLinkProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.login.models.EpartsCredentials;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.notifications.DeregisterNotificationsRequest;
import eu.zendalio.daikin.ecare.daikinecare.notifications.DeregisterNotificationsResponse;
import eu.zendalio.daikin.ecare.daikinecare.notifications.RegisterNotificationsRequest;
import eu.zendalio.daikin.ecare.daikinecare.notifications.RegisterNotificationsResponse;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account of the signed-in user: content and fallback language, the e-parts account, push
 * notifications, the data protection and key terms links, and logging out.
 */
public class AccountOptionsActivity extends BaseActivity {
    private static final String TAG = "AccountOptions";

    /**
     * One shared LanguageMap gives the display names for both the content language and the
     * fallback language.
     */
    private final LanguageMap languageMap = LanguageMap.getDefaultInstance();
    /**
     * Kept as a field because the register and deregister callbacks set the switch back after the
     * server has answered.
     */
    private SwitchCompat notificationsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_options);
        setTitle(R.string.title_account_options);

        User user = SettingsService.getUser();
        TextView nameTextView = findViewById(R.id.nameTextView);
        // The name stays empty when no user, or no professional on the user, is stored.
        nameTextView.setText(user != null && user.professional != null ? user.professional.full_name : null);
        TextView emailTextView = findViewById(R.id.emailTextView);
        emailTextView.setText(SettingsService.getUserEmail());

        notificationsSwitch = findViewById(R.id.notificationsSwitch);
        // With the feature flag off, the switch is hidden and never gets a listener, so no
        // registration call can start from this screen.
        if (getResources().getBoolean(R.bool.FEATURE_FLAG_NOTIFICATIONS)) {
            // The checked state is set before the listener is attached, so showing an existing
            // registration does not trigger register.
            notificationsSwitch.setChecked(SettingsService.getPushNotificationsRegistrationId() != null);
            notificationsSwitch.setOnCheckedChangeListener(this::onNotificationsSwitched);
        } else {
            notificationsSwitch.setVisibility(View.GONE);
        }
        showSettings();
    }

    private void showSettings() {
        TextView languageTextView = findViewById(R.id.languageValueTextView);
        languageTextView.setText(languageMap.getFriendlyTextFor(this, SettingsService.getLanguage()));
        TextView fallbackTextView = findViewById(R.id.fallbackLanguageValueTextView);
        fallbackTextView.setText(fallbackLanguageName(SettingsService.getFallbackLanguage()));
        EpartsCredentials credentials = SettingsService.getEpartsCredentials();
        TextView epartsTextView = findViewById(R.id.epartsAccountValueTextView);
        epartsTextView.setText(credentials != null ? credentials.getUsername() : getString(R.string.eparts_account_none));
    }

    /**
     * The chosen language becomes the user's content language at once (and at every later login).
     */
    public void onLanguageClick(View view) {
        // names is filled index by index from codes, so the dialog position indexes both arrays:
        // picking the third name stores codes[2].
        final String[] codes = getResources().getStringArray(R.array.preferredLanguageCodes);
        String[] names = new String[codes.length];
        for (int index = 0; index < codes.length; index++) {
            names[index] = languageMap.getFriendlyTextFor(this, codes[index]);
        }
        choose(R.string.account_language, names, which -> {
            SettingsService.setPreferredLanguage(codes[which]);
            SettingsService.setUser(SettingsService.getUser());
        });
    }

    public void onFallbackLanguageClick(View view) {
        // Codes are copied from the fallback map's key set in its iteration order. names runs
        // parallel to it, so position which picks the matching code.
        final ArrayList<String> codes = new ArrayList<>(languageMap.getFallbackLanguages(this).keySet());
        String[] names = new String[codes.size()];
        for (int index = 0; index < names.length; index++) {
            names[index] = fallbackLanguageName(codes.get(index));
        }
        choose(R.string.account_fallback_language, names, which -> SettingsService.setFallbackLanguage(codes.get(which)));
    }

    /**
     * Forgets the e-parts account, so that the next order asks for it again.
     */
    public void onEpartsAccountClick(View view) {
        // Without saved credentials a tap does nothing and no dialog appears.
        if (SettingsService.getEpartsCredentials() == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.eparts_account_remove)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    SettingsService.setEpartsCredentials(null);
                    // Redraws the settings so the row now shows the "none" text.
                    showSettings();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void onDataProtectionClick(View view) {
        openLink(LocalizedLinkProvider.LocalizedLink.DataProtection);
    }

    public void onKeyTermsClick(View view) {
        openLink(LocalizedLinkProvider.LocalizedLink.KeyTerms);
    }

    /**
     * Stops the push notifications of this device, forgets the session and returns to the login.
     */
    public void onLogoutClick(View view) {
        String registrationId = SettingsService.getPushNotificationsRegistrationId();
        // The callback logs out whatever deregistered says, so a failed or unreachable server
        // never blocks logout.
        if (registrationId != null) {
            // Still signed in while the server is asked.
            deregister(registrationId, deregistered -> logout());
        } else {
            logout();
        }
    }

    private void logout() {
        // Login data is cleared before the launch intent starts, so it is already gone when the
        // new task's first screen opens.
        SettingsService.clearLoginData();
        // The launcher screen is the login.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK together with CLEAR_TASK ends every activity of the existing task, so Back
        // cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onNotificationsSwitched(CompoundButton button, boolean enabled) {
        // Acts only when the switch disagrees with the stored state: switching on with no id
        // registers, and switching off with an id deregisters. The setChecked calls from
        // notificationsFailed and from the deregister callback always land in the matching state,
        // so they start no further calls.
        String registrationId = SettingsService.getPushNotificationsRegistrationId();
        if (enabled && registrationId == null) {
            register();
        } else if (!enabled && registrationId != null) {
            // On success the switch stays unchecked. On failure it goes back to checked, which
            // matches the id that is still stored.
            deregister(registrationId, deregistered -> notificationsSwitch.setChecked(!deregistered));
        }
    }

    /**
     * Registers this device's current Firebase token; NotificationsIdService registers later ones.
     */
    private void register() {
        // A null token ends in the failure toast and an unchecked switch, without any server call.
        final String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            notificationsFailed(R.string.notifications_no_token);
            return;
        }
        ApiProvider.notificationsService().register(new RegisterNotificationsRequest(token)).enqueue(new Callback<RegisterNotificationsResponse>() {
            @Override
            public void onResponse(Call<RegisterNotificationsResponse> call, Response<RegisterNotificationsResponse> response) {
                RegisterNotificationsResponse body = response.body();
                // Token and registration id are stored only when the answer carries an id. An
                // empty body, or an HTTP error status (for which Retrofit gives a null body),
                // counts as failure.
                if (body != null && body.getRegistrationId() != null) {
                    SettingsService.setPushNotificationsToken(token);
                    SettingsService.setPushNotificationsRegistrationId(body.getRegistrationId());
                } else {
                    notificationsFailed(R.string.notifications_failed);
                }
            }

            @Override
            public void onFailure(Call<RegisterNotificationsResponse> call, Throwable t) {
                Log.e(TAG, "failed to register for notifications", t);
                notificationsFailed(R.string.notifications_failed);
            }
        });
    }

    /**
     * Unchecking re-enters onNotificationsSwitched with enabled false and no stored id, which does
     * nothing.
     */
    private void notificationsFailed(@StringRes int message) {
        ToastFactory.show(this, message);
        notificationsSwitch.setChecked(false);
    }

    /**
     * Result callback of deregister. It gets true only for a successful HTTP status.
     */
    private interface Deregistration {
        void done(boolean deregistered);
    }

    /**
     * The registration is forgotten once the server has let it go.
     */
    private void deregister(String registrationId, Deregistration deregistration) {
        ApiProvider.notificationsService().deregister(new DeregisterNotificationsRequest(registrationId)).enqueue(new Callback<DeregisterNotificationsResponse>() {
            @Override
            public void onResponse(Call<DeregisterNotificationsResponse> call, Response<DeregisterNotificationsResponse> response) {
                // isSuccessful means a 2xx status. Id and token are cleared only then, so any
                // other answer leaves the local registration as it was.
                if (response.isSuccessful()) {
                    SettingsService.setPushNotificationsRegistrationId(null);
                    SettingsService.setPushNotificationsToken(null);
                }
                deregistration.done(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<DeregisterNotificationsResponse> call, Throwable t) {
                Log.e(TAG, "failed to deregister from notifications", t);
                // A network failure reports false and leaves the stored values untouched.
                deregistration.done(false);
            }
        });
    }

    /**
     * Keys are compared case-insensitively, and an unmatched code is returned as it is. With a key
     * "en", both "en" and "EN" give its name, "xx" shows "xx", and a null code gives null.
     */
    private String fallbackLanguageName(String code) {
        for (Map.Entry<String, String> language : languageMap.getFallbackLanguages(this).entrySet()) {
            if (language.getKey().equalsIgnoreCase(code)) {
                return language.getValue();
            }
        }
        return code;
    }

    private void openLink(LocalizedLinkProvider.LocalizedLink link) {
        // The page is chosen for the current content language, so changing the language changes
        // which page opens.
        String url = new LocalizedLinkProvider().getLink(this, link, SettingsService.getLanguage());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private interface Choice {
        void chosen(int which);
    }

    /**
     * Shared by both language pickers. which is the tapped item's position in names, and
     * showSettings redraws the values after each pick. A dialog closed without a pick stores
     * nothing.
     */
    private void choose(@StringRes int title, String[] names, Choice choice) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    choice.chosen(which);
                    showSettings();
                })
                .show();
    }
}
