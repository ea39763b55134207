/*
 * Runs eCare topic searches, session listing and product range lookups and hands their results to
 * a ServiceResultListener. Each method gets a new EcareServiceInterface from
 * ApiProvider.ecareService(), enqueues the call and returns at once. The class holds no state, so
 * defaultInstance simply creates a new object. Responses of any HTTP status go to onResponse with
 * response.body(), which Retrofit leaves null for non-2xx codes, while transport failures go to
 * onError.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareSessionResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EcareService {

    private static String TAG = "EcareService";

    public static EcareService defaultInstance(){
        return new EcareService();
    }

    public void search(EcareTopicSearchRequest request, ServiceResultListener<EcareTopicSearchResponse> listener){
        EcareServiceInterface esi = getService();
        esi.topicSearch(request).enqueue(new Callback<EcareTopicSearchResponse>() {
            @Override
            public void onResponse(Call<EcareTopicSearchResponse> call, Response<EcareTopicSearchResponse> response) {
                // The listener must accept a null body, which arrives for error status codes.
                listener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<EcareTopicSearchResponse> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                listener.onError(t.getLocalizedMessage());
            }
        });
    }

    public void getSessions(ServiceResultListener<EcareSessionResponse> listener){
        EcareServiceInterface esi = getService();
        // Only the first page of up to 10 sessions is requested; this method does not fetch later
        // pages.
        int PAGE = 1;
        int PAGESIZE = 10;
        AuthenticateRequestModel credentials = SettingsService.getCredentials();
        // Without stored credentials the listener gets an error and no request is made.
        if (credentials == null) {
            listener.onError("No credentials");
            return;
        }
        // The login email is sent as the installerId query parameter.
        String email = credentials.email;
        esi.getSessions(PAGE, PAGESIZE, email).enqueue(new Callback<EcareSessionResponse>() {
            @Override
            public void onResponse(Call<EcareSessionResponse> call, Response<EcareSessionResponse> response) {
                listener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<EcareSessionResponse> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                listener.onError(t.getLocalizedMessage());
            }
        });
    }

    public void getProductRanges(EcareProductRangeRequest opts, ServiceResultListener<EcareProductRangeResponse> listener) {
        EcareServiceInterface iface = getService();
        Call<EcareProductRangeResponse> call = iface.getProductRanges(opts);
        call.enqueue(new Callback<EcareProductRangeResponse>() {
            @Override
            public void onResponse(Call<EcareProductRangeResponse> call, Response<EcareProductRangeResponse> response) {
                listener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<EcareProductRangeResponse> call, Throwable t) {
                // Unlike search and getSessions, a failure here is not logged, only passed to the
                // listener.
                listener.onError(t.getLocalizedMessage());
            }
        });
    }

    private EcareServiceInterface getService() {
        return ApiProvider.ecareService();
    }
}
