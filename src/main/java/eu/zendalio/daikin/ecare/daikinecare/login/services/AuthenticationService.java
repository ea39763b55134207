/*
 * Retrofit interface for three login calls: fetch a client token, authenticate a user, and load a
 * professional's settings. The last two take the token as the Authorization header, so a token has
 * to be obtained first.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.services;

import eu.zendalio.daikin.ecare.daikinecare.login.models.TokenApiModel;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsRepsonse;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.TokenRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthenticationService {
    @POST("oauth/v2/token")
    Call<TokenApiModel> getToken(@Body TokenRequestModel body);

    @POST("e-care/authenticate")
    Call<User> authenticate(@Body AuthenticateRequestModel body, @Header("Authorization") String token);

    /**
     * professional_id comes from the stored User's professional.
     */
    @GET("e-care/settings")
    Call<UserSettingsRepsonse> getUserSettings(@Query("professional_id") String professional_id, @Header("Authorization") String token);
}
