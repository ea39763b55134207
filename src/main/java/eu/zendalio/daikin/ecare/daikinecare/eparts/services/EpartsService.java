/*
 * Retrofit interface for the e-parts backend: login check, paged model and part searches, model
 * and part detail, recent orders and one order's detail, price lookup and order placement. Each
 * method returns an unexecuted Call that the caller runs or enqueues, with paths resolved against
 * the Retrofit base URL.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EpartsService {
    @POST("e-parts/external-login")
    Call<EpartsExternalLoginResponse> checkCredentials(@Body EpartsExternalLoginRequest request);

    @GET("e-parts/models")
    Call<EpartsModelItem[]> getModels(@Query("page") int pageNumber, @Query("pageSize") int pageSize, @Query("search") String filter);

    @GET("e-parts/models/{id}")
    Call<EpartsExplodedModelItem> getModelDetail(@Path("id") String modelId);

    @GET("e-parts/parts")
    Call<EpartsPartItem[]> getParts(@Query("page") int pageNumber, @Query("pageSize") int pageSize, @Query("search") String filter);

    /**
     * Same endpoint as the three-argument getParts, adding a modelRangeId query parameter.
     */
    @GET("e-parts/parts")
    Call<EpartsPartItem[]> getParts(@Query("page") int pageNumber, @Query("pageSize") int pageSize, @Query("search") String filter, @Query("modelRangeId") String modelRangeId);

    @GET("e-parts/parts/{id}")
    Call<EpartsPartDetail> getPartDetail(@Path("id") String partId);

    @GET("e-parts/parts/{id}")
    Call<EpartsPartDetail> getPartDetailForModel(@Path("id") String partId,  @Query("modelRangeId") String modelRangeId);

    @GET("e-parts/orders/{id}")
    Call<EpartsOrderDetail> getRecentOrder(@Path("id") String id);

    @GET("e-parts/orders")
    Call<EpartsRecentOrderResponse> getRecentOrders();

    /**
     * Price lookup is a POST to the same path that getParts reads with GET; only the HTTP method
     * tells them apart.
     */
    @POST("e-parts/parts")
    Call<EpartsPriceResponse> getPartPrice(@Body EpartsPriceRequest partPriceRequest);

    @POST("e-parts/orders")
    Call<EpartsPurchaseResponse> placeOrder(@Body EpartsPurchaseRequest request);
}
