/*
 * Retrofit endpoint used as a reachability probe: a GET on "login" with the caller's Authorization
 * header, whose body is returned raw.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ConnectionStateProvider {

    @GET("login")
    Call<ResponseBody> checkStatus(@Header("Authorization") String authorization);
}
