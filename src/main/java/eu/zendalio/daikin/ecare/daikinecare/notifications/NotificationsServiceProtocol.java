/*
 * Declares the Retrofit calls that register a push token with the backend or remove it. Each posts
 * a JSON body and returns a typed response call.
 */
package eu.zendalio.daikin.ecare.daikinecare.notifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NotificationsServiceProtocol {
    /**
     * The response's registration id is what the token service stores after a refresh.
     */
    @POST("notification/register")
    Call<RegisterNotificationsResponse> register(
            @Body RegisterNotificationsRequest requestBody);

    @POST("notification/deregister")
    Call<DeregisterNotificationsResponse> deregister(
            @Body DeregisterNotificationsRequest requestBody);
}
