/*
 * Fetches material codes for the stored user's professional id through MaterialCodeService.list,
 * sending the stored token. It reports either a non-empty array or an error message to the
 * listener. Unlike the eCare variant, it does not branch on the user's restrictions.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.MaterialCodes;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.MaterialCodeService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HsnAvailableMaterialCodesService implements AvailableMaterialCodesService {

    private static String TAG = "HsnAvailableMaterial";

    @Override
    public void retrieveAll(ServiceResultListener<String[]> resultListener) {
        // Requires a stored user with a professional: both are dereferenced before the request, so
        // a missing one throws here rather than reaching onError.
        User user = SettingsService.getUser();
        String token = SettingsService.getToken();
        MaterialCodeService materialCodeService = ApiProvider.materialCodeService();
        materialCodeService.list(user.professional.id, token).enqueue(new Callback<MaterialCodes>() {
            @Override
            public void onResponse(Call<MaterialCodes> call, Response<MaterialCodes> response) {
                // Failed or empty responses are logged and reported to the listener as errors.
                if (!response.isSuccessful()) {
                    Log.w(TAG, "list() returned failed response: " + response.code() + " " + response.message());
                    resultListener.onError(response.code() + " " + response.message());
                    return;
                }
                MaterialCodes list = response.body();
                // An empty material_codes array is reported as an error, so onResponse never gets
                // zero entries.
                if (list == null || list.material_codes == null || list.material_codes.length == 0) {
                    Log.w(TAG, "list() returned a response without material codes");
                    resultListener.onError("list() returned a response without material codes");
                    return;
                }
                resultListener.onResponse(list.material_codes);
            }

            @Override
            public void onFailure(Call<MaterialCodes> call, Throwable t) {
                // getLocalizedMessage can return null, which is passed to onError unchanged.
                Log.e(TAG, "list() failure", t);
                resultListener.onError(t.getLocalizedMessage());
            }
        });
    }
}
