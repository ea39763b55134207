/*
 * Fetches a list of material codes through one of two remote calls, chosen by the stored user. A
 * user whose AffiliateHasCompetencesAndApplicationsRestriction() is true gets product names from
 * ProductNameService.list, sent with the professional id and stored token. Any other case,
 * including no stored user, gets the eCare material code list, which takes no user data. Both
 * branches enqueue the request and return at once. Later they give either a non-empty String array
 * to onResponse or a message to onError.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeMaterialCodeListResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductNames;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.ProductNameService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EcareAvailableMaterialCodesService implements AvailableMaterialCodesService {

    private static String TAG = "EcareAvailableMaterial";

    @Override
    public void retrieveAll(ServiceResultListener<String[]> resultListener) {
        User user = SettingsService.getUser();
        String token = SettingsService.getToken();
        // The null check comes first, so a missing user falls through to the eCare branch instead
        // of dereferencing user.professional.
        if (user != null && user.AffiliateHasCompetencesAndApplicationsRestriction()) {
            ProductNameService productNameService = ApiProvider.productNameService();
            // Product names arrive through the same String[] result type as the material codes
            // returned by the other branch.
            productNameService.list(user.professional.id, token).enqueue(new Callback<ProductNames>() {
                @Override
                public void onResponse(Call<ProductNames> call, Response<ProductNames> response) {
                    // Non-success and empty responses are logged and reported to the listener as
                    // errors.
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "list() returned failed response: " + response.code() + " " + response.message());
                        resultListener.onError(response.code() + " " + response.message());
                        return;
                    }
                    ProductNames list = response.body();
                    // An empty array counts as an error, not as a valid empty result, so
                    // onResponse always receives at least one entry.
                    if (list == null || list.product_names == null || list.product_names.length == 0) {
                        Log.w(TAG, "list() returned a response without material codes");
                        resultListener.onError("list() returned a response without material codes");
                        return;
                    }
                    resultListener.onResponse(list.product_names);
                }

                @Override
                public void onFailure(Call<ProductNames> call, Throwable t) {
                    Log.e(TAG, "list() failure", t);
                    resultListener.onError(t.getLocalizedMessage());
                }
            });
        } else {
            EcareServiceInterface ecareService = ApiProvider.ecareService();
            // This call carries no user id or token among its arguments.
            ecareService.getMaterialCodeList().enqueue(new Callback<EcareProductRangeMaterialCodeListResponse>() {
                @Override
                public void onResponse(Call<EcareProductRangeMaterialCodeListResponse> call, Response<EcareProductRangeMaterialCodeListResponse> response) {
                    // Same checks as the product-name branch: a non-2xx status sends "code
                    // message", for example "404 Not Found", to onError.
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "list() failed response: " + response.code() + " " + response.message());
                        resultListener.onError(response.code() + " " + response.message());
                        return;
                    }
                    EcareProductRangeMaterialCodeListResponse list = response.body();
                    if (list == null || list.materialCodes == null || list.materialCodes.length == 0) {
                        Log.w(TAG, "list() returned a response without material codes");
                        resultListener.onError("list() returned a response without material codes");
                        return;
                    }
                    resultListener.onResponse(list.materialCodes);
                }

                @Override
                public void onFailure(Call<EcareProductRangeMaterialCodeListResponse> call, Throwable t) {
                    Log.e(TAG, "list() failure", t);
                    resultListener.onError(t.getLocalizedMessage());
                }
            });
        }
    }
}
