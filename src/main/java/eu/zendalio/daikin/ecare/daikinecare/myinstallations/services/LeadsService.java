/*
 * Retrofit endpoint definitions for leads: paged list, detail and creation. Detail returns the
 * shared InstallationDetails type. Creation posts the same CreateInstallationRequest body as the
 * installation create call and returns a RegisteredInstallation. LeadsServiceClient obtains the
 * implementation from ApiProvider.leadsService.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequest;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Leads;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.RegisteredInstallation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LeadsService {
    /**
     * Unlike the installation list, no type or recap_status parameter is sent.
     */
    @GET("e-care/lead/list")
    Call<Leads> list(@Query("query") String query, @Query("page") Integer page, @Query("items_per_page") Integer itemsPerPage, @Query("professional_id") String professionalId, @Header("Authorization") String authHeader);

    /**
     * Null query arguments such as professionalId are omitted from the URL by Retrofit.
     */
    @GET("e-care/lead/detail/{id}")
    Call<InstallationDetails> leadDetail(@Path("id") String id, @Query("professional_id") String professionalId, @Header("Authorization") String authHeader);

    @POST("e-care/lead/create")
    Call<RegisteredInstallation> create(@Body CreateInstallationRequest body, @Header("Authorization") String authHeader);
}
