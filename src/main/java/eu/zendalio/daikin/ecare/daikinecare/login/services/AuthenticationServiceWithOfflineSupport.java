/*
 * Runs the login flow over Retrofit with a fallback for offline use. refreshToken fetches a client
 * token and stores it, then authenticates with the saved credentials and stores the returned user.
 * When a call fails and ConnectionState reports offline, getToken hands back an empty token and
 * authenticate hands back the user saved by SettingsService. getUserSettings loads settings for
 * the saved user with the saved token. Each call builds a fresh Retrofit service and reports
 * results through ServiceResultListener callbacks.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.services;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.TokenApiModel;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsRepsonse;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.TokenRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthenticationServiceWithOfflineSupport {
    private static String TAG = "Authenticate";

    /**
     * The token is saved before authenticating, so it stays saved even if authentication then
     * fails. The user is saved before the listener is told, so code reacting to success can read
     * it from SettingsService.
     */
    public void refreshToken(final ServiceResultListener<User> listener) {
        getToken(new ServiceResultListener<TokenApiModel>() {
            @Override
            public void onResponse(TokenApiModel token) {
                // A null body, as with a non-2xx reply that getToken still passes to onResponse,
                // is reported as an invalid server response. The empty offline token passes this
                // check.
                if (token != null) {
                    AuthenticateRequestModel credentials = SettingsService.getCredentials();

                    if (credentials != null) {
                        SettingsService.setToken(token.getToken());
                        authenticate(credentials, token.getToken(), new ServiceResultListener<User>() {
                            @Override
                            public void onResponse(User result) {
                                SettingsService.setUser(result);
                                listener.onResponse((result));
                            }

                            @Override
                            public void onError(String error) {
                                listener.onError(error);
                            }
                        });
                    } else {
                        listener.onError("Invalid credentials");
                    }
                } else {
                    listener.onError("Invalid server response");
                }
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Any HTTP reply, success or error, marks the connection online and queues deletion of unused
     * installations before the listener runs. The listener receives the raw body, which Retrofit
     * leaves null for non-2xx replies.
     */
    public void getToken(final ServiceResultListener<TokenApiModel> listener) {
        AuthenticationService service = getService();
        Call<TokenApiModel> call = service.getToken(TokenRequestModel.local());
        call.enqueue(new Callback<TokenApiModel>() {
            @Override
            public void onResponse(Call<TokenApiModel> call, Response<TokenApiModel> response) {
                ConnectionState.currentlyOnline = true;
                SerialExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new SQLiteWrapper().deleteUnusedInstallations();
                    }
                });
                listener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<TokenApiModel> call, final Throwable t) {
                // A transport failure is classified by ConnectionState. When online it becomes an
                // error with the throwable's message. When offline the listener gets an empty
                // TokenApiModel, and cleanup is still queued.
                ConnectionState.isOnline(new ConnectionStateResultListener() {
                    @Override
                    public void isOnline() {
                        listener.onError(t.getMessage());
                    }

                    @Override
                    public void isOffline() {
                        SerialExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                new SQLiteWrapper().deleteUnusedInstallations();
                            }
                        });
                        // Offline: continue with an empty token
                        listener.onResponse(new TokenApiModel());
                    }
                });
            }
        });
    }


    /**
     * Non-2xx replies become the first message of the JSON errors array, or null when that can't
     * be read. Transport failures are classified through ConnectionState as in getToken.
     */
    public void authenticate(AuthenticateRequestModel body, String token, final ServiceResultListener<User> listener) {
        final AuthenticationService service = getService();
        Call<User> call = service.authenticate(body, token);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    listener.onResponse(response.body());
                } else  {
                    String error = getErrorMessageFromResponse(response.errorBody());
                    listener.onError(error);
                }
            }

            @Override
            public void onFailure(Call<User> call, final Throwable t) {
                ConnectionState.isOnline(new ConnectionStateResultListener() {
                    @Override
                    public void isOnline() {
                        Log.e(TAG, "authenticate failed", t);
                        // The failure is logged, and the listener gets a null message because
                        // there is no server text to pass on.
                        listener.onError(null);
                    }

                    @Override
                    public void isOffline() {
                        // Offline, the user saved by an earlier login stands in for the server
                        // reply; with none saved, the call fails as in the online case.
                        User result = SettingsService.getUser();
                        if (result != null) {
                            listener.onResponse(result);
                        } else {
                            Log.e(TAG, "authenticate failed", t);
                            listener.onError(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs a saved user with a professional; otherwise it fails at once with onError(null) and
     * sends no request. A 2xx reply with a null body counts as an error, and transport failures
     * have no offline fallback here.
     */
    public void getUserSettings(final ServiceResultListener<UserSettingsRepsonse> listener) {
        String token = SettingsService.getToken();
        User user = SettingsService.getUser();
        Log.d(TAG, "Get user settings");
        if (user != null && user.professional != null) {
            final AuthenticationService service = getService();
            Call<UserSettingsRepsonse> call = service.getUserSettings(user.professional.id, token);
            call.enqueue(new Callback<UserSettingsRepsonse>() {
                @Override
                public void onResponse(Call<UserSettingsRepsonse> call, Response<UserSettingsRepsonse> response) {
                    Log.d(TAG, "On response");
                    if (response.isSuccessful() && response.body() != null) {
                        listener.onResponse(response.body());
                    } else  {
                        String error = getErrorMessageFromResponse(response.errorBody());
                        listener.onError(error);
                    }
                }

                @Override
                public void onFailure(Call<UserSettingsRepsonse> call, final Throwable t) {
                    Log.d(TAG, "On failure");
                    listener.onError(null);
                }
            });
        } else {
            Log.e(TAG, "On failure");
            listener.onError(null);
        }
    }

    /**
     * Reads the body as a JSON object and returns its first errors entry as text, so
     * {"errors":["Wrong password"]} gives "Wrong password". Returns null when there is no body,
     * the JSON or the errors key is missing, the array is empty, or reading fails.
     */
    private String getErrorMessageFromResponse(ResponseBody errorResponse) {
        String errorMessage = null;

        if (errorResponse != null) {
            try {
                JSONObject responseObject = new JSONObject(errorResponse.string());
                JSONArray errorsArray = responseObject.getJSONArray("errors");
                if (errorsArray.length() >= 1) {
                    errorMessage = errorsArray.get(0).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return errorMessage;
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call, with BuildHelper's base URL
     * and Gson converting bodies; nothing is reused between calls.
     */
    private AuthenticationService getService() {
        OkHttpClient httpClient = ApiProvider.createOkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(AuthenticationService.class);
    }
}
