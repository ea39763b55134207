/*
 * Declares the eCare endpoints for Retrofit: authentication, topic search and error detail,
 * session listing and deletion, and product range lookups. Paths have no leading slash, so
 * Retrofit resolves them relative to the base URL given in ApiProvider. Request and response
 * bodies are converted by the Gson factory added there.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareAuthenticateRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareAuthenticateResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeMaterialCodeListResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareSessionResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EcareServiceInterface {
    @POST("authenticate")
    Call<EcareAuthenticateResponse> authenticate(@Body EcareAuthenticateRequest authenticateRequest);

    @POST("topic/search")
    Call<EcareTopicSearchResponse> topicSearch(@Body EcareTopicSearchRequest topicSearchRequest);

    @POST("topic/errordetail")
    Call<EcareRecapErrorResponse> getRecapError(@Body EcareRecapErrorRequest recapErrorRequest);

    @GET("session")
    Call<EcareSessionResponse> getSessions(@Query("page") int page, @Query("pageSize") int pageSize, @Query("installerId") String installerId);

    @DELETE("session/{id}")
    Call<ResponseBody> deleteSession(@Path("id") String sessionId);

    @POST("productrange")
    Call<EcareProductRangeResponse> getProductRanges(@Body EcareProductRangeRequest productRangeRequest);

    @GET("productrange/materialcode/list")
    Call<EcareProductRangeMaterialCodeListResponse> getMaterialCodeList();
}
