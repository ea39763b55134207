/*
 * Calls AuthenticationServiceWithOfflineSupport directly against the stub backend, turning its
 * listener callbacks into plain return values through await. The token from getToken is passed
 * into authenticate, as it is during login. The offline test points the backend.url system
 * property at an address where nothing answers; the next test's @Before call to Backend.fresh
 * points it back. The last test drives the token refresh through an activity's pause and resume.
 */
package eu.zendalio.daikin.ecare.daikinecare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.TokenApiModel;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.AuthenticationServiceWithOfflineSupport;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sign-in calls: the client token, the server's error message, the offline path with the stored user, the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {
    private final AuthenticationServiceWithOfflineSupport service = new AuthenticationServiceWithOfflineSupport();

    /** Either the response or "error: " and the message. */
    private static <T> Object await(java.util.function.Consumer<ServiceResultListener<T>> call) {
        // Holds whichever callback fires first; the caller casts the result to the type it
        // expects.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ServiceResultListener<T>() {
            @Override
            public void onResponse(T responseObject) {
                // A null response would leave the reference unset, so the wait below would not end
                // on it.
                result.set(responseObject);
            }

            @Override
            public void onError(String errorMessage) {
                // Errors are turned into strings so they can be compared with assertEquals; a null
                // message becomes "error: null".
                result.set("error: " + errorMessage);
            }
        });
        Backend.waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Also points the app back at them after a test that took them away. */
    @Before
    public void startServers() throws Exception {
        Backend.fresh();
    }

    @Test
    public void tokenThenUserOrTheServersError() {
        TokenApiModel token = (TokenApiModel) await(service::getToken);
        assertTrue(token.getToken().startsWith("Bearer "));
        // The explicit <User> type witness lets the lambda's listener match the one authenticate
        // expects.
        User user = (User) AuthenticationServiceTest.<User>await(l -> service.authenticate(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"), token.getToken(), l));
        assertEquals("1001", user.professional.id);
        assertEquals("error: Invalid e-mail address or password",
                AuthenticationServiceTest.<User>await(l -> service.authenticate(AuthenticateRequestModel.fromCredentials("installer@example.com", "wrong"), token.getToken(), l)));
    }

    @Test
    public void offlineTheStoredUserSignsIn() {
        // With no server answering, getToken still calls back, with an empty TokenApiModel whose
        // value is "null null", and ConnectionState marks the app offline.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        TokenApiModel token = (TokenApiModel) await(service::getToken);
        assertFalse(ConnectionState.currentlyOnline);
        assertEquals("null null", token.getToken());
        AuthenticateRequestModel credentials = AuthenticateRequestModel.fromCredentials("installer@example.com", "secret");
        // Offline and with no stored user, authenticate fails with a null message.
        assertEquals("error: null", AuthenticationServiceTest.<User>await(l -> service.authenticate(credentials, token.getToken(), l)));

        User stored = new User();
        stored.professional = new Professional();
        stored.professional.id = "1001";
        stored.professional.language = "en";
        // Once a user is stored, the same offline authenticate answers with that stored user.
        SettingsService.setUser(stored);
        assertEquals("1001", ((User) AuthenticationServiceTest.<User>await(l -> service.authenticate(credentials, token.getToken(), l))).professional.id);
    }

    @Test
    public void backInTheForegroundTheSessionGetsAFreshToken() throws Exception {
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
        SettingsService.setToken("Bearer expired");
        // A plain Activity is enough, since the refresh is driven by the lifecycle rather than by
        // a particular screen.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause();
        // Stays paused for 2.2 seconds before resuming, a gap after which the resume is expected
        // to fetch a new token.
        Thread.sleep(2200);
        screen.resume();
        // The expired token is replaced and the user fetched again, so both are checked once the
        // user is back.
        Backend.waitFor(() -> SettingsService.getUser() != null);
        assertTrue(SettingsService.getToken().startsWith("Bearer "));
        assertEquals("1001", SettingsService.getUser().professional.id);
    }
}
