/*
 * Searches material codes online while preparing a local fallback, so the caller gets a
 * ProductRanges result on every path. Before the request is sent, the supplied product ranges are
 * filtered by the query and turned into an offline response. If nothing matches, one generated
 * placeholder range takes their place. The Retrofit call is enqueued asynchronously. The listener
 * receives the server body on success, or the prepared offline response after an HTTP error or a
 * network failure. Its onResponse is the only listener method ever called.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import android.content.Context;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductRanges;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialCodeServiceWithOfflineSupport {

    private static String TAG = "MaterialCodeService";

    /**
     * Searches with no known product ranges, so the offline fallback is built from an empty list
     * of available ranges.
     */
    public void search(Context context, String query, String token, String professionalId, ServiceResultListener<ProductRanges> listener) {
        search(context, query, token, professionalId, listener, new ArrayList<>());
    }

    /**
     * The offline response is built here, before the request, so the callbacks only hand over a
     * ready object and need neither the filter nor the context.
     */
    public void search(Context context, String query, String token, String professionalId, ServiceResultListener<ProductRanges> listener, ArrayList<ProductRange> availableProductRanges) {
        ProductRangeFilter filter = new ProductRangeFilter();
        List<ProductRange> productRanges = filter.filter(availableProductRanges, query);
        ProductRanges offlineResponse = createOfflineResponse(context, productRanges);

        Call<ProductRanges> request = ApiProvider.materialCodeService().search(query, token, professionalId);
        request.enqueue(
                new Callback<ProductRanges>() {
                    @Override
                    public void onResponse(Call<ProductRanges> call, Response<ProductRanges> response) {
                        if (!response.isSuccessful()) {
                            Log.w(TAG, "search() returned a failed response: " + response.code() + " " + response.message());
                            // Non-2xx answers such as 401 or 500 are logged and replaced by the
                            // offline response, so the listener cannot tell that the server
                            // refused.
                            listener.onResponse(offlineResponse);
                        } else {
                            listener.onResponse(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<ProductRanges> call, Throwable throwable) {
                        Log.e(TAG, "search failure", throwable);
                        listener.onResponse(offlineResponse);
                    }
                });

    }

    /**
     * Example: two matching ranges become a two-element array, while zero matches become one
     * placeholder range, so product_ranges is never empty.
     */
    private ProductRanges createOfflineResponse(Context context, List<ProductRange> productRanges) {
        ProductRanges offlineResponse = new ProductRanges();
        if (productRanges.isEmpty()) {
            offlineResponse.product_ranges = new ProductRange[]{
                    createOfflineProductRange(context)
            };
        } else {
            offlineResponse.product_ranges = productRanges.toArray(new ProductRange[0]);
        }
        return offlineResponse;
    }

    /**
     * The placeholder has id "offline", a localized name, and one unit for each of five types:
     * indoor, outdoor, gateway, boiler and tank.
     */
    private ProductRange createOfflineProductRange(Context context) {
        ProductRange productRange = new ProductRange();
        productRange.name = context.getString(R.string.offline_product_range_name);
        productRange.id = "offline";
        productRange.units = new ProductrangeUnit[]{
                createProductrangeUnit("indoor"), createProductrangeUnit("outdoor"), createProductrangeUnit("gateway"), createProductrangeUnit("boiler"), createProductrangeUnit("tank")
        };
        return productRange;
    }

    /**
     * Each placeholder unit is active, allows up to three units, requires no serial or material
     * code and offers an empty material-code list.
     */
    private ProductrangeUnit createProductrangeUnit(String type) {
        ProductrangeUnit unit = new ProductrangeUnit();
        unit.type = type;
        unit.serial_and_material_required = false;
        unit.active = true;
        unit.maximum_number = 3;
        unit.material_codes = new String[]{};
        return unit;
    }

}
