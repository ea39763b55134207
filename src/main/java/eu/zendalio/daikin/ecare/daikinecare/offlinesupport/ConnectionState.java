/*
 * Checks whether the backend can be reached by sending an authenticated GET to its login endpoint.
 * The result goes into a shared static flag and then to the listener. Any HTTP reply counts as
 * online; only a call that gets no reply counts as offline.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionState {

    /**
     * Starts optimistic; every check sets it.
     */
    public static boolean currentlyOnline = true;

    public static void isOnline(ConnectionStateResultListener listener) {
        ApiProvider.connectionStateProvider().checkStatus(Credentials.basic("<USERNAME>", "<PASSWORD>")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // onResponse fires for any status, so a 401 or 500 reply still marks the app as
                // online.
                currentlyOnline = true;
                listener.isOnline();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                currentlyOnline = false;
                listener.isOffline();
            }
        });
    }
}
