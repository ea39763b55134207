/*
 * Builds one OkHttp client on first use and hands the same instance back on every later call, so
 * the whole app shares its cookies, timeouts and interceptors. Cookies are kept in
 * SharedPreferences through the application context, so they survive restarts. Each request passes
 * through ApiInterceptor first and then the logging interceptor. EcareJwtTokenAuthenticator
 * handles authentication challenges.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.EcareJwtTokenAuthenticator;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientService {

    /**
     * Stays null until the first call to get(), then holds the shared client for the life of the
     * process.
     */
    private static OkHttpClient httpClient;


    /**
     * @return the shared, lazily created HTTP client
     */
    public static OkHttpClient get() {
        // There is no locking, so the client is built on whichever call first finds the field
        // null.
        if (httpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Only log request lines and status codes, never headers or bodies carrying credentials
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


            // MyApplication.getAppContext() must already be set before the first call, or the
            // cookie persistor has no context to read from.
            PersistentCookieJar cookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.getAppContext()));

            // Application interceptors run in the order they are added, so the logger sees each
            // request after ApiInterceptor has changed it.
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ApiInterceptor())
                    .addInterceptor(logging)
                    .connectTimeout(ApiProvider.STANDARD_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(ApiProvider.STANDARD_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(ApiProvider.STANDARD_TIMEOUT, TimeUnit.SECONDS)
                    .cookieJar(cookieJar)
                    .authenticator(new EcareJwtTokenAuthenticator())

                    .build();

        }

        return httpClient;
    }
}
