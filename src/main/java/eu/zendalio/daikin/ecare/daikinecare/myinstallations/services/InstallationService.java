/*
 * Retrofit endpoint definitions for installations: listing, detail lookup, creation and updating
 * HEM sensor MAC addresses. Each call takes the Authorization header value as a parameter.
 * InstallationServiceWithOfflineSupport.getService builds the implementation against the HSN API
 * base URL with a Gson converter.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.HEMSensorMacAddressesRequest;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequest;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Installations;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.RegisteredInstallation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InstallationService {
    @GET("e-care/installation/list")
    Call<Installations> list(@Query("query") String query, @Query("type") String type, @Query("recap_status") String recapStatus, @Query("page") Integer page, @Query("items_per_page") Integer itemsPerPage, @Query("professional_id") String professionalId, @Header("Authorization") String authHeader);

    /**
     * id fills the {id} path segment, and Retrofit URL-encodes it by default.
     */
    @GET("e-care/installation/detail/{id}")
    Call<InstallationDetails> installationDetail(@Path("id") String id, @Query("professional_id") String professionalId, @Header("Authorization") String authHeader);

    @POST("e-care/installation/create")
    Call<RegisteredInstallation> create(@Body CreateInstallationRequest body, @Header("Authorization") String authHeader);

    /**
     * The response body is parsed by the converter as a single JSON boolean.
     */
    @POST("e-care/installation/update-hems-sensors")
    Call<Boolean> postHEMMacAddresses(@Body HEMSensorMacAddressesRequest body, @Header("Authorization") String authHeader);
}
