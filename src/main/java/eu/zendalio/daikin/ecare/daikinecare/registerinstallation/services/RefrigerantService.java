/*
 * Retrofit endpoint definitions for refrigerant data. A GET reports whether a coolant type is
 * active for a professional. A POST sends a VoucherValueRequest body and returns a
 * VoucherValueResponse. Both pass the token in the Authorization header and the professional id as
 * a query parameter.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.VoucherValueRequest;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.CoolantActiveResponse;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.VoucherValueResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RefrigerantService {

    @GET("e-care/refrigerant/active")
    Call<CoolantActiveResponse> active(@Query("professional_id") String professionalId, @Query("coolant_type") String coolantType, @Header("Authorization") String token);

    @POST("e-care/refrigerant/calculate")
    Call<VoucherValueResponse> calculate(@Body VoucherValueRequest body, @Header("Authorization") String token, @Query("professional_id") String professionalId);

}
