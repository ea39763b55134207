package eu.zendalio.daikin.ecare.daikinecare.general.services;

import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds what every backend call carries, before the call is logged: the user's language.
 */
public class ApiInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept-Language", SettingsService.getLanguage())
                .build();
        return chain.proceed(request);
    }
}
