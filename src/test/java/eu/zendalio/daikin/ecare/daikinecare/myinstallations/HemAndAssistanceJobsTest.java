/*
 * Robolectric tests that drive two user journeys screen by screen against the test Backend. The
 * first goes from the prompt shown after the installation wizard through the sensor intro, the
 * home info and the scanned barcode, then the sensor's channels and one clamp, the save, the
 * registered overview, a failing poll and finally the removal. The second goes from the home tile
 * through installation choice into the request-for-assistance WebView, with page events passing
 * through the JavaScript bridge. Journey.next hands over the activity that the previous screen
 * started, so the steps must run in the order written. Assertions read both the views and the
 * server's JSON state.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations;

import static eu.zendalio.daikin.ecare.daikinecare.myinstallations.InstallationJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.ActivateSensorActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.ClampDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.HEMActivationHomeInfoActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.IMTSensorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.RemoveHEMRegistrationActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.SensorCompletionActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.SensorDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.StartIMTRegistrationActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.StartIMTRegistrationAfterInstallationActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities.RequestForAssistanceInteropActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities.RequestForAssistanceIntroActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeHandler;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.MyInstallationsActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.ShowInstallationDetailActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** HEM sensors (first registration, overview, detail, removal; the prompt after the wizard) and the request for assistance. */
@RunWith(RobolectricTestRunner.class)
public class HemAndAssistanceJobsTest {

    /**
     * Each test starts from the same seeded server state. The first test depends on this when it
     * reads the first HEM record as the one it just registered, and when it expects no record left
     * after the removal.
     */
    @Before
    public void seed() throws Exception {
        Backend.fresh();
    }

    /**
     * Reads the subtitle TextView inside the detail's HEM card, not any subtitle on the screen;
     * the removal step polls it until the card offers a new activation again.
     */
    private static String hemSubtitle(Activity detail) {
        return ((TextView) detail.findViewById(R.id.hemRegistrationView).findViewById(R.id.subtitleTextView)).getText().toString();
    }

    /**
     * Gathers the text of every TextView under the view with that id, depth first, duplicates
     * included, so assertions can match a label in any row of a list.
     */
    private static List<String> shown(Activity activity, int id) {
        return texts(activity.findViewById(id), new ArrayList<>());
    }

    /**
     * The array is read from the live server state at each call, so its size shows the records
     * present at that moment, for example none after the removal.
     */
    private static JsonArray hemRecords() throws Exception {
        return Backend.server().state.getAsJsonArray("hem_installations");
    }

    /**
     * From the prompt after the wizard (as the installations list starts it, see InstallationJobsTest's lead registration) to a
     * registered sensor and back; on a phone's height, so that the sensor's four channels show below its details.
     */
    @Test
    @Config(qualifiers = "h891dp")
    public void thePromptLeadsToAFirstRegistrationOfTheScannedSensorWithItsChannelsUntilRemoved() throws Exception {
        // The height qualifier matters because a RecyclerView's child count covers only laid-out
        // rows; on a shorter screen the four channel rows would not all be children and the wait
        // for four would never end.
        HomeActivity home = Journey.signIn();
        // The cast picks putExtra's String overload so the partner name extra is present with a
        // null value.
        Intent intent = new Intent(home, StartIMTRegistrationAfterInstallationActivity.class)
                .putExtra(IntentKey.ExtraInstallationId, "inst-2002").putExtra(IntentKey.ExtraServicePartnerName, (String) null)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // setup() takes the prompt through create, start and resume before its button is tapped.
        StartIMTRegistrationAfterInstallationActivity prompt = Robolectric.buildActivity(StartIMTRegistrationAfterInstallationActivity.class, intent).setup().get();
        prompt.findViewById(R.id.primaryButton).performClick();
        ShowInstallationDetailActivity detail = Journey.next(prompt, ShowInstallationDetailActivity.class);
        StartIMTRegistrationActivity intro = Journey.next(detail, StartIMTRegistrationActivity.class);
        intro.findViewById(R.id.primaryButton).performClick();
        HEMActivationHomeInfoActivity homeInfo = Journey.next(intro, HEMActivationHomeInfoActivity.class);
        // Selects the heat pump as an appliance of the home; the saved record later shows this as
        // appliance-pump true and appliance-solar false.
        homeInfo.findViewById(R.id.listItemHeatPump).findViewById(R.id.wrapperView).performClick();
        homeInfo.findViewById(R.id.stickyFooter).findViewById(R.id.button).performClick();
        IMTSensorOverviewActivity overview = Journey.next(homeInfo, IMTSensorOverviewActivity.class);
        RecyclerView sensors = overview.findViewById(R.id.sensorsRecyclerView);
        // The overview's rows arrive asynchronously; before registration the single row is the
        // prompt to activate a sensor.
        Backend.waitFor(() -> sensors.getChildCount() == 1);
        assertTrue(shown(overview, R.id.sensorsRecyclerView).contains(overview.getString(R.string.activate_a_hem_sensor)));
        sensors.getChildAt(0).performClick();

        // The sensor's barcode comes through the scanner.
        ActivateSensorActivity activate = Journey.next(overview, ActivateSensorActivity.class);
        activate.findViewById(R.id.scanBarcodeButton).performClick();
        // The scanned value is the one the server later stores as the sensor's mac-address, both
        // in the HEM record and in the SBM list.
        Journey.scan(activate, "0123456789ABCDEF");
        activate.findViewById(R.id.stickyFooter).findViewById(R.id.button).performClick();

        // A controller rather than the activity is kept so the screen can be paused at the end,
        // which stops its polling.
        ActivityController<SensorDetailActivity> sensorScreen = Journey.screen(activate, SensorDetailActivity.class);
        SensorDetailActivity sensor = sensorScreen.get();
        View complete = sensor.findViewById(R.id.stickyFooter).findViewById(R.id.button);
        // The footer button becomes enabled only together with the loaded channels; four rows are
        // expected, and the three labels checked below cover them, so one label appears on more
        // than one channel.
        Backend.waitFor(() -> complete.isEnabled() && ((RecyclerView) sensor.findViewById(R.id.channelsRecyclerView)).getChildCount() == 4);
        List<String> channels = shown(sensor, R.id.channelsRecyclerView);
        assertTrue(channels.containsAll(List.of(sensor.getString(R.string.main), sensor.getString(R.string.heat_pump_outdoor_unit),
                sensor.getString(R.string.sensor_detail_channel_not_used))));

        // The first channel's detail: the main supply, its clamp and its current's polarity.
        ((RecyclerView) sensor.findViewById(R.id.channelsRecyclerView)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the clamp screen is built from
        // that one intent and set up by hand.
        ActivityController<ClampDetailActivity> clampScreen = Robolectric.buildActivity(ClampDetailActivity.class,
                shadowOf(sensor).getNextStartedActivity()).setup();
        ClampDetailActivity clamp = clampScreen.get();
        assertTrue(shown(clamp, R.id.listItemCurrent).contains(clamp.getString(R.string.polarity_positive)));
        assertTrue(shown(clamp, R.id.listItemMeasureAppliance).contains(clamp.getString(R.string.main)));
        // The clamp type is matched inside the joined list text, so "CT100" may be part of a
        // longer label.
        assertTrue(shown(clamp, R.id.listItemClampType).toString().contains("CT100"));
        // Pausing the clamp screen before returning to the sensor screen keeps a single resumed
        // screen while the save runs.
        clampScreen.pause();

        // The HEM service has forgotten the login's token: the app logs in again and the save goes through.
        Backend.server().state.add("hem_tokens", new JsonArray());
        // The save must still succeed, which the two screens that follow and the stored record
        // confirm.
        complete.performClick();
        SensorCompletionActivity completion = Journey.next(sensor, SensorCompletionActivity.class);
        IMTSensorOverviewActivity registered = Journey.next(completion, IMTSensorOverviewActivity.class);
        JsonObject record = hemRecords().get(0).getAsJsonObject();
        // List.toString joins the JSON elements with ", ", and string primitives keep their
        // quotes, which gives the form of the expected string: the postal value, true, false and
        // the scanned MAC address.
        assertEquals("[\"LS1 4AP\", true, false, \"0123456789ABCDEF\"]", List.of(record.get("postal"), record.get("appliance-pump"), record.get("appliance-solar"),
                record.getAsJsonArray("sensors").get(0).getAsJsonObject().get("mac-address")).toString());
        // The sensor's MAC address is sent on for SBM too.
        JsonObject sbm = Backend.server().state.getAsJsonArray("sbm_sensors").get(0).getAsJsonObject();
        // The SBM record pairs the installation id with an array of the sensor MAC addresses, here
        // the single scanned one.
        assertEquals("[\"inst-2002\", [\"0123456789ABCDEF\"]]", List.of(sbm.get("installationId"), sbm.get("hemSensors")).toString());
        RecyclerView registeredSensors = registered.findViewById(R.id.sensorsRecyclerView);
        // After saving, the overview lists the sensor by name with the active status instead of
        // the activation prompt.
        Backend.waitFor(() -> shown(registered, R.id.sensorsRecyclerView).containsAll(List.of("HEM sensor 01", registered.getString(R.string.active))));

        registeredSensors.getChildAt(0).performClick();
        ActivityController<SensorDetailActivity> detailScreen = Journey.screen(registered, SensorDetailActivity.class);
        SensorDetailActivity sensorDetail = detailScreen.get();
        Backend.waitFor(() -> shown(sensorDetail, R.id.channelsRecyclerView).contains(sensorDetail.getString(R.string.heat_pump_outdoor_unit)));
        // For a sensor that is already registered, the detail screen hides the footer with the
        // complete button.
        assertEquals(View.GONE, sensorDetail.findViewById(R.id.stickyFooter).getVisibility());

        // Back on the screen without the network: its poll fails and the popup says so, with no crash.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        // Pause and resume restart the screen's polling so that its next request hits the
        // unreachable address.
        detailScreen.pause().resume();
        // Waits until the newest dialog's message equals the load error text, which shows the
        // failure reached the user as a popup rather than an exception.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && sensorDetail.getString(R.string.sensor_detail_load_data_error_msg)
                .contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        // Called again after the unreachable URL was set, as InstallationJobsTest's @After does,
        // before the removal steps, which need the server's state again.
        Backend.server();

        // The remove action is a menu item of the registered overview, clicked through its shadow.
        shadowOf(registered).clickMenuItem(R.id.removeHemSensorItem);
        RemoveHEMRegistrationActivity remove = Journey.next(registered, RemoveHEMRegistrationActivity.class);
        remove.findViewById(R.id.primaryButton).performClick();
        ShowInstallationDetailActivity after = Journey.next(remove, ShowInstallationDetailActivity.class);
        // The removal is confirmed twice: the installation detail's HEM card shows the activation
        // prompt again, and the server holds no HEM record.
        Backend.waitFor(() -> hemSubtitle(after).equals(after.getString(R.string.activate_a_hem_sensor)));
        assertEquals(0, hemRecords().size());
        after.findViewById(R.id.hemRegistrationView).performClick();
        // With nothing registered, tapping the card opens the registration intro again.
        Journey.next(after, StartIMTRegistrationActivity.class);
        // Leaving the sensor screens stops their polling, which would otherwise go on into later tests.
        sensorScreen.pause();
        detailScreen.pause();
    }

    /**
     * The request for assistance starts from the home screen's tile, passes through its intro and
     * the installations list, and ends in the WebView screen for the chosen installation.
     */
    @Test
    public void theIntroLeadsToTheWebFlowWhoseEventsReachTheAppAndBack() throws Exception {
        HomeActivity home = Journey.signIn();
        home.findViewById(R.id.requestForAssistance).performClick();
        RequestForAssistanceIntroActivity intro = Journey.next(home, RequestForAssistanceIntroActivity.class);
        intro.findViewById(R.id.selectInstallationButton).performClick();
        MyInstallationsActivity list = Journey.next(intro, MyInstallationsActivity.class);
        // The list fills asynchronously, so tapRow must wait for rows; otherwise indexOf would
        // find no position.
        Backend.waitFor(() -> !InstallationJobsTest.rows(list).isEmpty());
        InstallationJobsTest.tapRow(list, "inst-2001");
        RequestForAssistanceInteropActivity interop = Journey.next(list, RequestForAssistanceInteropActivity.class);

        // The page from the assets, then the web app's script, which the screen's own web server answers from the assets.
        WebView webView = interop.findViewById(R.id.webView);
        assertEquals("file:///android_asset/rfa.bundle/index.html", shadowOf(webView).getLastLoadedUrl());
        // Opening and closing the asset only proves that the page the WebView loaded is packaged;
        // a missing asset throws and fails the test.
        interop.getAssets().open("rfa.bundle/index.html").close();
        // Robolectric's WebView runs no page, so onPageFinished is called by hand; the client then
        // loads a script URL that sets script.src to the bundle URL from resources.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        String script = interop.getString(R.string.RFA_BUNDLE_URL);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("script.src = '" + script + "'"));
        // The script request is passed straight to the client's shouldInterceptRequest, which
        // answers it from the assets with a JavaScript MIME type and a body that calls the bridge.
        WebResourceResponse answer = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get(script));
        assertEquals("text/javascript", answer.getMimeType());
        assertTrue(new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8).contains("JSInterface.postMessage"));

        // The page's events through the bridge, and the app's answers to the page.
        RequestForAssistanceSubscribeHandler bridge = (RequestForAssistanceSubscribeHandler) shadowOf(webView).getJavascriptInterface("JSInterface");
        bridge.postMessage("{\"eventName\":\"isReady\"}");
        // Idling the main looper runs the work the bridge posted, so the init message is evaluated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String init = shadowOf(webView).getLastEvaluatedJavascript();
        // The init message carries the installation id, the starting route and the sign-in token
        // as authorization; the message text is the assertion's label when it fails.
        assertTrue(init, init.contains("\"eventName\":\"init\"") && init.contains("\"installation_id\":\"inst-2001\"")
                && init.contains("\"route\":\"describe-urgency\"") && init.contains("\"authorization\":\"" + SettingsService.getToken() + "\""));
        bridge.postMessage("{\"eventName\":\"update\",\"step\":{\"route\":\"describe-urgency\",\"title\":\"How urgent is it?\"}}");
        // After two updates the title follows the latest step, so the screen tracks the page's
        // current step.
        bridge.postMessage("{\"eventName\":\"update\",\"step\":{\"route\":\"confirm\",\"title\":\"Confirm the request\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Confirm the request", interop.getTitle().toString());
        // Back does not close the screen mid-flow: it sends the page a navigate event to the
        // previous step's route.
        interop.onBackPressed();
        String back = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(back, back.contains("\"eventName\":\"navigate\"") && back.contains("\"route\":\"describe-urgency\""));

        // The done event shows the quit item, and after it back finishes the screen instead of
        // navigating inside the page.
        bridge.postMessage("{\"eventName\":\"done\",\"step\":{\"route\":\"sent\",\"title\":\"Request sent\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InstallationJobsTest.toolbarMenu(interop).findItem(R.id.quit).isVisible());
        interop.onBackPressed();
        assertTrue(interop.isFinishing());
    }

    /** A GET of the page, as the WebView hands it to its client. */
    private static WebResourceRequest get(String url) {
        // A minimal request as the client sees it: a GET of the given URL that is not for the main
        // frame, not a redirect, without a gesture and with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
