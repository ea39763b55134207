/*
 * Retrofit interface for three GET endpoints under e-care/product-range/material-code. They search
 * product ranges by material code, fetch a unit's factory charge, and list material codes. Each is
 * scoped by professional id and authorized by the token sent as the Authorization header.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.MaterialCodes;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductRanges;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.UnitFactoryChargeResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MaterialCodeService {

    @GET("e-care/product-range/material-code/search")
    Call<ProductRanges> search(
            @retrofit2.http.Query("material_code") String material_code,
            @retrofit2.http.Query("professional_id") String professional_id,
            @retrofit2.http.Header("Authorization") String token);

    /**
     * The parameter order differs from search: the professional id comes first here, then the
     * material code.
     */
    @GET("e-care/product-range/material-code/factory-charge")
    Call<UnitFactoryChargeResponse> factoryCharge(
            @retrofit2.http.Query("professional_id") String professional_id,
            @retrofit2.http.Query("material_code") String material_code,
            @retrofit2.http.Header("Authorization") String token);

    @GET("e-care/product-range/material-code/list")
    Call<MaterialCodes> list(
            @retrofit2.http.Query("professional_id") String professional_id,
            @retrofit2.http.Header("Authorization") String token);
}
