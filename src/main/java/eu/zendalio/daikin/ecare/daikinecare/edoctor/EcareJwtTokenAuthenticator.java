/*
 * OkHttp authenticator that runs when a response asks for authentication. It logs in again with
 * the stored email and password plus an app key, then retries the original request with a bearer
 * token. The login call runs synchronously on OkHttp's thread.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareAuthenticateRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareAuthenticateResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

public class EcareJwtTokenAuthenticator implements Authenticator {
    private static String APP_KEY = "YOUR_ECARE_APP_KEY";
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // With no stored credentials, the request still goes out carrying only the app key.
        AuthenticateRequestModel credentials = SettingsService.getCredentials();
        EcareAuthenticateRequest request = new EcareAuthenticateRequest();
        request.appKey = APP_KEY;

        if (credentials != null) {
            request.username = credentials.email;
            request.password = credentials.password;
        }

        Call<EcareAuthenticateResponse> call = ApiProvider.ecareService().authenticate(request);

        // Blocks until the login answers; an IOException from it propagates to OkHttp and fails
        // the original call.
        var apiResponse = call.execute();

        var authResponse = apiResponse.body();

        // Returning null makes OkHttp give up and deliver the failed response. A built request is
        // retried, and header() replaces any earlier Authorization value.
        if  (authResponse != null && authResponse.token != null) {
            return response.request().newBuilder()
                    .header("Authorization", "Bearer " + authResponse.token)
                    .build();
        } else {
            return null;
        }
    }
}
