/*
 * Retrofit endpoint definitions for product names. One GET asks whether a named product has a
 * capability, and the other lists product names. Both send the professional id as a query
 * parameter and the token as the Authorization header.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.HasCapabilityResult;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductNames;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ProductNameService {

    @GET("e-care/product-name/has-capability")
    Call<HasCapabilityResult> hasCapability(@Query("professional_id") String professionalId, @Query("product_name") String productname, @Header("Authorization") String token);

    @GET("e-care/product-name/list")
    Call<ProductNames> list(@Query("professional_id") String professionalId, @Header("Authorization") String token);

}
