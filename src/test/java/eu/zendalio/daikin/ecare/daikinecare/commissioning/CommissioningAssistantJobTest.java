/*
 * Each test starts from reset server state with the seeded installer signed in, then builds the
 * activities by hand from the intents the app records. The WebView never runs the page. Instead,
 * the tests call the bridge object directly with the JSON messages a page would post, and read the
 * app's answers from the last JavaScript it evaluated. Finally the server's state is checked for
 * the commissioned installation record.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.activities.CommissioningAssistantOverview;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.activities.ProcedureActivity;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.JavaScriptInterface;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.BarcodeGraphicTracker;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The commissioning assistant, signed in, from an installation's detail: a scanned unit picks its procedure, the
 * procedure's page is served by the app's web server and talks to the app over its bridge, and its end
 * creates the commissioned installation on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissioningAssistantJobTest {

    @Before
    public void signIn() throws Exception {
        // The reset comes before signing in, so each test sees the seed data and no records left
        // by another test.
        Backend.fresh();
        Journey.signIn();
    }

    /** The overview as the installation detail opens it. */
    private static CommissioningAssistantOverview openOverview() {
        // The record created at the end must carry this installation id.
        Intent fromDetail = new Intent(RuntimeEnvironment.getApplication(), CommissioningAssistantOverview.class).putExtra("installationId", "inst-42");
        return Robolectric.buildActivity(CommissioningAssistantOverview.class, fromDetail).setup().get();
    }

    /** The procedure that a scanned unit picks, started for a result. */
    private static ShadowActivity.IntentForResult scanUnit(CommissioningAssistantOverview overview) {
        // The QR item must start the scanner for a result, or the scanner's answer would have no
        // request to return to.
        overview.findViewById(R.id.epartsOverviewQRCodeListItem).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(CodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        CodeScannerActivity scanner = Robolectric.buildActivity(CodeScannerActivity.class, scan.intent).setup().get();
        Barcode barcode = new Barcode();
        barcode.displayValue = "https://unit.example/qr?material=HPM11A&serial=2104";
        new BarcodeGraphicTracker().onNewItem(1, barcode);
        shadowOf(Looper.getMainLooper()).idle();
        // The result is passed back with the scanner's own request intent, as the app would
        // receive it when the scanner finishes.
        shadowOf(overview).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The overview must then start the procedure for a result, with the request code the app
        // uses for it.
        ShadowActivity.IntentForResult started = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(9100, started.requestCode);
        return started;
    }

    private static void post(WebView webView, String message) {
        ((JavaScriptInterface) shadowOf(webView).getJavascriptInterface("JSInterface")).postMessage(message);
        // Idling runs what the bridge posts to the main thread, such as dialogs and evaluated
        // JavaScript.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String servedPage(WebView webView) throws Exception {
        // The page is requested through the WebViewClient's interception, which is how the app
        // serves procedure pages.
        WebResourceRequest request = ProcedureWebServerTest.get(shadowOf(webView).getLastLoadedUrl());
        return new String(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request).getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aScannedUnitsProcedureRunsToItsEndAndTheInstallationIsCommissioned() throws Exception {
        CommissioningAssistantOverview overview = openOverview();
        ShadowActivity.IntentForResult started = scanUnit(overview);
        ProcedureActivity procedure = Robolectric.buildActivity(ProcedureActivity.class, started.intent).setup().get();
        WebView webView = procedure.findViewById(R.id.procedureWebView);
        assertTrue(procedure.getTitle().toString().contains(procedure.getString(R.string.commissioning_procedure_1_title)));
        // The served page must call the bridge, which shows it is wired to the app.
        assertTrue(servedPage(webView).contains("window.JSInterface.postMessage"));

        // ready makes the app answer with its settings, including the locale from SettingsService.
        post(webView, "{\"action\":\"ready\",\"data\":{}}");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"locale\":\"" + SettingsService.getLanguage() + "\""));

        // Hiding a step asks for confirmation first. Only after the positive button does the app
        // send the updated hidden steps to the page.
        post(webView, "{\"action\":\"hideStepInProcedure\",\"data\":{\"step\":\"water\"}}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"steps\":[\"water\"]"));

        // Once the procedure has started, the menu shows an overview item, and selecting it tells
        // the page to route to its overview.
        post(webView, "{\"action\":\"didStartProcedure\",\"data\":{}}");
        // A RoboMenu is built by hand because the test needs the item in order to select it.
        Menu menu = new RoboMenu(procedure);
        procedure.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.procedure_overview).isVisible());
        procedure.onOptionsItemSelected(menu.findItem(R.id.procedure_overview));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"route\":\"overview\""));

        post(webView, "{\"action\":\"completeProcedure\",\"data\":{}}");
        // The completion call to the server is asynchronous, so the test waits until the activity
        // finishes.
        Backend.waitFor(procedure::isFinishing);
        JsonArray commissioned = Backend.server().state.getAsJsonArray("commissioned_installations");
        assertEquals(1, commissioned.size());
        JsonObject record = commissioned.get(0).getAsJsonObject();
        assertEquals("inst-42", record.get("installationId").getAsString());
        assertEquals("1001", record.get("professionalId").getAsString());
        // The commissioning date is compared with today, formatted in the same pattern the server
        // record uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), record.get("commissioningAssistantDate").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(procedure).getResultCode());
        assertTrue(shadowOf(procedure).getResultIntent().getBooleanExtra(IntentKey.CommissionInstallation, false));

        // Returning that result to the overview closes it too, which ends the flow.
        shadowOf(overview).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(procedure).getResultIntent());
        assertTrue(overview.isFinishing());
    }

    @Test
    public void aProcedurePickedByHandWhoseCompletionTheServerRefusesStaysOpenWithAnError() throws Exception {
        // The expired token makes the server refuse the completion call. It is set before opening,
        // so the whole procedure uses it.
        SettingsService.setToken("Bearer expired");
        CommissioningAssistantOverview overview = openOverview();
        ((ViewGroup) overview.findViewById(R.id.procedureListView)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult picked = shadowOf(overview).getNextStartedActivityForResult();
        ProcedureActivity procedure = Robolectric.buildActivity(ProcedureActivity.class, picked.intent).setup().get();

        post(procedure.findViewById(R.id.procedureWebView), "{\"action\":\"completeProcedure\",\"data\":{}}");
        // A showing dialog is the sign that the refusal was handled.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(procedure.isFinishing());
        // The key is absent altogether, so no record was created.
        assertFalse(Backend.server().state.has("commissioned_installations"));
    }
}
