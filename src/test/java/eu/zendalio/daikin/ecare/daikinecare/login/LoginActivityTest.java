/*
 * Starts the login screen through Journey and drives it by typing into its fields and clicking,
 * with the stub backend from Backend.fresh answering. login() is the shared entry point, and
 * Journey.next checks which screen opened next. What a successful login stores is read back from
 * SettingsService; failures are read from toasts and field errors. The offline test sets
 * backend.url to an address where nothing answers, which the next test's @Before undoes.
 */
package eu.zendalio.daikin.ecare.daikinecare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.requests.AuthenticateRequestModel;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchActivity;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.RulerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher: logging in (typed, stored, wrong, offline), the field checks, and the shortcuts of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Also points the app back at them after a test that took them away. */
    @Before
    public void startServers() throws Exception {
        Backend.fresh();
    }

    private static LoginActivity login(String email, String password) {
        // Each call opens a fresh login screen; the fields are filled before the click so
        // validation sees these values.
        LoginActivity activity = Journey.start();
        ((EditText) activity.findViewById(R.id.emailText)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void loggingInStoresTheSessionAndOpensHome() {
        LoginActivity activity = login("installer@example.com", "secret");
        // One login stores the credentials, a bearer token, the user, a HEM token and the user
        // settings with their affiliate professionals.
        Journey.next(activity, HomeActivity.class);
        assertEquals("installer@example.com", SettingsService.getCredentials().email);
        assertTrue(SettingsService.getToken().startsWith("Bearer "));
        assertEquals("Sam Installer", SettingsService.getUser().professional.full_name);
        assertNotNull(SettingsService.getHemToken());
        assertEquals("London", SettingsService.getUserSettings().affiliate_professionals[0].address.city);
        // The progress bar's id comes from another package's R class; it is hidden again once home
        // has opened.
        assertEquals(View.GONE, activity.findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar).getVisibility());

        // Back from home on the same login screen: logging in again opens home again.
        activity.findViewById(R.id.loginButton).performClick();
        Journey.next(activity, HomeActivity.class);
        assertEquals(View.GONE, activity.findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar).getVisibility());
    }

    @Test
    public void storedCredentialsLogInByThemselves() {
        SettingsService.setCredentials(AuthenticateRequestModel.fromCredentials("installer@example.com", "secret"));
        // With credentials already stored, the login screen goes on to home with nothing typed.
        Journey.next(Journey.start(), HomeActivity.class);
    }

    @Test
    public void aWrongPasswordFailsAndForgetsTheCredentials() {
        LoginActivity activity = login("installer@example.com", "wrong");
        // The toast comes after the asynchronous failure, so the test waits for it.
        Backend.waitFor(() -> ShadowToast.showedToast("Login failed"));
        // A failed login clears the stored credentials, and home is never started.
        assertNull(SettingsService.getCredentials());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyOrInvalidFieldsShowTheirErrors() {
        LoginActivity activity = login("installer@", "");
        // Both field errors are shown at once, and the progress bar stays hidden because
        // validation fails before any request.
        assertEquals("Please enter a valid e-mail address", ((EditText) activity.findViewById(R.id.emailText)).getError().toString());
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.passwordText)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar).getVisibility());
    }

    @Test
    public void offlineTheStoredUserLogsInWithLimitedFunctionality() {
        User user = new User();
        user.professional = new Professional();
        user.professional.id = "1001";
        user.professional.language = "en";
        // The stored user is what lets the offline login reach home.
        SettingsService.setUser(user);
        System.setProperty("backend.url", "http://127.0.0.1:9");
        Journey.next(login("installer@example.com", "secret"), HomeActivity.class);
        // the HEM login beside fails too, and its toast may come last
        assertTrue(ShadowToast.showedToast("Limited functionality: your user information could not be loaded"));
    }

    @Test
    public void shortcutsOfTheLoginScreen() {
        LoginActivity activity = Journey.start();
        activity.findViewById(R.id.forgotPasswordButton).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // Only the prefix is checked: the configured forgot-password URL followed by a "c" query
        // parameter whose value varies.
        assertTrue(forgot.getDataString().startsWith(BuildHelper.getForgotPasswordUrl() + "?c="));
        activity.findViewById(R.id.quickSearchButton).performClick();
        assertEquals(QuickSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.refrigerantRulerButton).performClick();
        assertEquals(RulerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.technicalDataHubButton).performClick();
        // The data hub opens in en-GB, the language given when no user is stored.
        assertEquals("https://product-docs.example/en-GB", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
