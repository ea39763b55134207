/*
 * Keeps the push token from the messaging library in step with the backend. When the library
 * reports a new token, onTokenRefresh reads the current token and hands it to
 * sendRegistrationToServer. That method stores the token and sends a register request only when
 * three things hold: the build's notifications flag is on, a token and a registration id are
 * already stored, and the new token is not null. The asynchronous reply's registration id then
 * replaces the stored one.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs without any screen; the messaging library decides when onTokenRefresh is called.
 */
public class NotificationsIdService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIdService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        if (!getResources().getBoolean(R.bool.FEATURE_FLAG_NOTIFICATIONS)) {
            Log.d(TAG, "ignoring new token, notifications are not allows in this build");
            return;
        }

        String deregistrationToken = SettingsService.getPushNotificationsToken();
        String deregistrationRegistrationId = SettingsService.getPushNotificationsRegistrationId();
        // Having both values stored counts as notifications being switched on. If either one is
        // missing, the new token is dropped rather than kept for later.
        if (deregistrationToken == null || deregistrationRegistrationId == null) {
            Log.d(TAG, "ignoring new token, notifications are disabled");
            return;
        }

        // A null token is not stored, so the existing token keeps notifications enabled until a
        // real token arrives.
        if (token == null) {
            Log.d(TAG, "ignoring null token, token not generated yet");
            return;
        }

        // The token is saved before the request is sent, so it stays stored even when registration
        // ends in onFailure.
        SettingsService.setPushNotificationsToken(token);

        RegisterNotificationsRequest registration = new RegisterNotificationsRequest(token);
        Call<RegisterNotificationsResponse> call = ApiProvider.notificationsService().register(registration);
        call.enqueue(new Callback<RegisterNotificationsResponse>() {
            @Override
            public void onResponse(Call<RegisterNotificationsResponse> call, Response<RegisterNotificationsResponse> response) {
                RegisterNotificationsResponse body = response.body();
                // Retrofit gives no body for a non-2xx status, so an error reply leaves the stored
                // registration id unchanged.
                if (body != null) {
                    SettingsService.setPushNotificationsRegistrationId(body.getRegistrationId());
                }
            }

            @Override
            public void onFailure(Call<RegisterNotificationsResponse> call, Throwable t) {
                Log.e(TAG, "failed to register for notifications", t);
            }
        });
    }
}
