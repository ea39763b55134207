/*
 * Runs the e-doctor flows end to end under Robolectric: starting a session from the hub or the
 * login screen, browsing scopes, collections and articles, searching, saving an article for
 * offline reading, and reaching e-doctor from quick search. Each test drives real activities
 * through the Journey helpers, waits on Backend.waitFor for loads that finish asynchronously, and
 * then checks the views or the server's state JSON. Backend.fresh resets the server before each
 * test. The @After hook calls Backend.server() after tests that point the backend.url system
 * property at an address where requests fail. The static helpers at the bottom chain together:
 * newSession opens the scanner, hands its result back with returnResult, types a unit with
 * typeUnit and waits for the lookup; startSession then presses Start.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.gson.JsonArray;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.Lists;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorCollectionActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorErrorContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorLaunchActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.JavaScriptInterface;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorNoManual;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorSelectScopeActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.EdoctorTopicItem;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.InstallationStepManualCodeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchActivity;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchArticleContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchArticleLookupActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationHeaderSingle;

/**
 * The e-doctor jobs from the app's start against the stand-in: the hub and a session's start, topics and
 * articles, e-doctor started from elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class EdoctorJobsTest {
    /**
     * This title must equal, character for character, the topic title the server returns. It is
     * compared in the collection list, the offline list and the quick-search rows.
     */
    private static final String U4 = "U4 Indoor and outdoor unit do not communicate";

    @Before
    public void servers() throws Exception {
        // Counts such as two recent sessions or one stored token hold only because every test
        // starts from the reset server data.
        Backend.fresh();
    }

    @After
    public void backOnline() throws Exception {
        // Later tests need the server reachable again after a test has changed backend.url.
        Backend.server();
    }

    @Test
    public void theHubListsTheSessionsAndATypedUnitLeadsToItsScopesOrToNoManual() {
        EdoctorOverviewActivity overview = openHub();
        LinearLayout sessions = overview.findViewById(R.id.recentSessionsList);
        // Recent sessions load asynchronously, so the test waits until both rows of the reset data
        // are present before reading them.
        Backend.waitFor(() -> sessions.getChildCount() == 2);
        assertEquals("Altherma 3 H HT", text(sessions.getChildAt(0), R.id.collectionTextView));
        // The article row joins the topic title and the article title with ", ".
        assertEquals("U4 Indoor and outdoor unit do not communicate, Communication problem between the indoor and the outdoor unit",
                text(sessions.getChildAt(0), R.id.articleTitleTextView));
        assertEquals("Noise from the outdoor unit, Rattling or humming while running", text(sessions.getChildAt(1), R.id.articleTitleTextView));

        // A unit with a manual leads to scope selection, and the header subtitle names its range.
        EdoctorSelectScopeActivity scopes = startSession(overview, "EHVX08S18E6V", "Altherma 3 H HT", EdoctorSelectScopeActivity.class);
        assertEquals("Altherma 3 H HT", scopes.getTitle().toString());
        ViewGroup tiles = scopes.findViewById(R.id.scopeList);
        // The scope list holds two tiles. The business-portal tile sits outside this list and is
        // checked on its own.
        assertEquals(2, tiles.getChildCount());
        assertEquals(scopes.getString(R.string.edoctor_scope_error_symptom), text(tiles.getChildAt(0), R.id.listItemTitle));
        assertEquals(View.VISIBLE, scopes.findViewById(R.id.tileBusinessPortal).getVisibility());

        // For a unit without a matching manual, the header shows the no_matching_manuals_found
        // string and Start opens EdoctorNoManual.
        EdoctorNoManual noManual = startSession(overview, "FTXM25R", overview.getString(R.string.no_matching_manuals_found), EdoctorNoManual.class);
        noManual.findViewById(R.id.tileCheatSheet).performClick();
        // getNextStartedActivity returns the intent the cheat-sheet tile fired without launching a
        // viewer.
        Intent pdf = shadowOf(noManual).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // Only the file name at the end of the data path is checked.
        assertTrue(pdf.getData().getPath().endsWith("edoctor_cheatsheet.pdf"));

        // A recent session opens its last article again.
        sessions.getChildAt(0).findViewById(R.id.parent).performClick();
        // The first recent session's last article is an error topic, so it reopens in
        // EdoctorErrorContentActivity and not in the plain content screen.
        assertTrue(page(Journey.next(overview, EdoctorErrorContentActivity.class)).contains("Check the wiring between the indoor and the outdoor unit."));
    }

    /** A scope's search that fails at once: its error stays on screen when the screen comes back. */
    @Test
    public void aSearchThatFailsAtOnceKeepsItsErrorOnScreen() {
        // The session starts before the URL is changed, so only the scope's search request fails.
        EdoctorSelectScopeActivity scopes = startSession(openHub(), "EHVX08S18E6V", "Altherma 3 H HT", EdoctorSelectScopeActivity.class);
        // From here on, requests go to a local address where they fail at once. The @After hook
        // brings the server back.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        Journey.click(scopes, scopes.getString(R.string.edoctor_scope_error_symptom));
        View bar = scopes.findViewById(R.id.progressBar);
        // The inner bar hides when the failed request has finished. It is only then that the error
        // state exists.
        Backend.waitFor(() -> bar.findViewById(R.id.innerProgressBar).getVisibility() == View.GONE);
        // Running the main looper for 500 ms lets any work posted with a delay finish, so the
        // pause and resume below act on the settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scopes);
        // Pausing and then resuming acts as leaving the screen and coming back. Resume must not
        // hide the container that holds the error message.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(scopes);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.progressBarContainer).getVisibility());
    }

    @Test
    public void aCollectionListsItsTopicsASearchNarrowsThemAndAnArticleIsReadSavedAndReadOffline() throws Exception {
        EdoctorOverviewActivity overview = openHub();
        EdoctorSelectScopeActivity scopes = startSession(overview, "EHVX08S18E6V", "Altherma 3 H HT", EdoctorSelectScopeActivity.class);
        Journey.click(scopes, scopes.getString(R.string.edoctor_scope_error_symptom));
        EdoctorCollectionActivity errors = Journey.next(scopes, EdoctorCollectionActivity.class);
        // These are the top-level collections of the error scope, in the order the server gives
        // them.
        assertEquals(List.of("Communication errors", "Water circuit errors"), topics(errors));
        Journey.click(errors, "Communication errors");
        EdoctorCollectionActivity communication = Journey.next(errors, EdoctorCollectionActivity.class);
        assertEquals(List.of(U4, "UA Unit combination not allowed"), topics(communication));

        // The query is submitted and the list reloads asynchronously, so the wait below checks for
        // the narrowed count instead of reading the list at once.
        search(communication, "communicate");
        Backend.waitFor(() -> topics(communication).size() == 1);
        assertEquals(List.of(U4), topics(communication));
        Journey.click(communication, U4);
        EdoctorErrorContentActivity article = Journey.next(communication, EdoctorErrorContentActivity.class);
        assertTrue(page(article).contains("Check the wiring between the indoor and the outdoor unit."));
        // Saving the article here is what makes it appear in the hub's offline list later, once
        // requests fail.
        shadowOf(article).clickMenuItem(R.id.saveOffline);

        // The page's link to another topic, once the e-care token has expired: the client signs in again.
        Backend.server().state.remove("ecare_tokens");
        // The WebView's JavaScript bridge is fetched by its registered name "JSInterface". A
        // message is posted to it just as the page's script would post one.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf((WebView) article.findViewById(R.id.webView)).getJavascriptInterface("JSInterface");
        page.postMessage("{\"topicId\":\"t-sym-pump\"}");
        // The linked symptom topic opens in EdoctorContentActivity, not in the error-article
        // screen.
        EdoctorContentActivity pump = Journey.next(article, EdoctorContentActivity.class);
        assertTrue(page(pump).contains("Measure the supply voltage of the pump."));
        // After the tokens were removed, the new sign-in stores exactly one token under
        // "ecare_tokens".
        assertEquals(1, Backend.server().state.getAsJsonArray("ecare_tokens").size());

        // Requests fail from here, so the hub's offline list and the saved article must come from
        // what the device stored.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        shadowOf(pump).clickMenuItem(R.id.quit);
        EdoctorOverviewActivity hub = Journey.next(pump, EdoctorOverviewActivity.class);
        LinearLayout offline = hub.findViewById(R.id.offlineArticlesList);
        // Only the U4 article was saved. The pump article, opened later, is not listed.
        assertEquals(1, offline.getChildCount());
        assertEquals(U4, text(offline.getChildAt(0), R.id.articleTitleTextView));
        offline.getChildAt(0).findViewById(R.id.parent).performClick();
        assertTrue(page(Journey.next(hub, EdoctorErrorContentActivity.class)).contains("Check the wiring between the indoor and the outdoor unit."));
    }

    /**
     * Runs under a French locale. Texts read through getString follow that locale, while unit and
     * range names come from server data and stay as given.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void fromTheLoginScreenWithoutAnAccountASessionOpensForTheTypedUnit() throws Exception {
        // The static flag is set before the login screen is built, because a value left by an
        // earlier test could be different.
        ConnectionState.currentlyOnline = true; // as at the app's start
        LoginActivity login = Journey.start();
        assertEquals(View.VISIBLE, login.findViewById(R.id.edoctorButton).getVisibility());
        login.findViewById(R.id.edoctorButton).performClick();
        EdoctorOverviewActivity overview = Journey.next(login, EdoctorOverviewActivity.class);
        EdoctorSelectScopeActivity scopes = startSession(overview, "ERGA04DV", "Altherma 3 H HT", EdoctorSelectScopeActivity.class);
        assertEquals("Altherma 3 H HT", scopes.getTitle().toString());
        // With no account signed in, the hub lists no recent sessions.
        assertEquals(0, ((ViewGroup) overview.findViewById(R.id.recentSessionsList)).getChildCount());
        JsonArray sessions = Backend.server().state.getAsJsonObject("edoctor").getAsJsonArray("sessions");
        // The session just created is the last one in the server's list, and it was stored with a
        // JSON null owner.
        assertTrue(sessions.get(sessions.size() - 1).getAsJsonObject().get("owner").isJsonNull());
    }

    @Test
    public void forARestrictedAffiliateAUnitWithoutTheCapabilityOpensQuickSearchWhoseArticleOpensTheErrorArticleOfItsCode() {
        // Signs in with the account that the quick-search path needs, instead of the default one
        // used by Journey.signIn().
        Activity home = Journey.signIn("maintainer@example.com", "secret");
        home.findViewById(R.id.navigation_edoctor).performClick();
        EdoctorLaunchActivity launch = newSession(Journey.next(home, EdoctorOverviewActivity.class), "EHBH08D6V");
        // The launch header already names the range of the first unit, before any manual entry.
        assertEquals("Altherma 3 H HT", ((NewInstallationHeaderSingle) launch.findViewById(R.id.solutionHeader)).getSubtitle());
        Journey.click(launch, launch.getString(R.string.manually_enter_material_code));
        typeUnit(launch, "FTXM25R");
        // For FTXM25R, the launch screen opens quick search and not a session.
        QuickSearchActivity ranges = Journey.next(launch, QuickSearchActivity.class);
        Backend.waitFor(() -> ranges.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Taps the row at index 2, but only after the progress bar has hidden, so the list is
        // filled.
        Lists.tap(ranges.findViewById(R.id.recycler_view), 2);
        QuickSearchArticleLookupActivity lookup = Journey.next(ranges, QuickSearchArticleLookupActivity.class);
        RecyclerView articles = lookup.findViewById(R.id.recycler_view);
        // The row at index 3 of the article lookup is the U4 article that is tapped next.
        assertEquals(U4, Lists.rows(articles).get(3));
        Lists.tap(articles, 3);
        QuickSearchArticleContentActivity quickSearch = Journey.next(lookup, QuickSearchArticleContentActivity.class);
        quickSearch.findViewById(R.id.manualButton).performClick();
        // A unit with a manual, typed from the quick-search article, opens the e-doctor error
        // article for the same code.
        typeUnit(quickSearch, "EHVX08S18E6V");
        EdoctorErrorContentActivity error = Journey.next(quickSearch, EdoctorErrorContentActivity.class);
        assertTrue(page(error).contains("Check the wiring between the indoor and the outdoor unit."));
    }

    // ---- driving the app ----

    /** Signs in and opens the e-doctor tab of the bottom navigation. */
    static EdoctorOverviewActivity openHub() {
        // Uses the default account of Journey.signIn().
        Activity home = Journey.signIn();
        home.findViewById(R.id.navigation_edoctor).performClick();
        return Journey.next(home, EdoctorOverviewActivity.class);
    }

    /** "New e-doctor session", a typed unit, and Start once the header names the unit's manual (or none). */
    static <T extends Activity> T startSession(EdoctorOverviewActivity overview, String materialCode, String header, Class<T> next) {
        EdoctorLaunchActivity launch = newSession(overview, materialCode);
        // Checking the header first makes sure the unit lookup has answered before Start is
        // pressed.
        assertEquals(header, ((NewInstallationHeaderSingle) launch.findViewById(R.id.solutionHeader)).getSubtitle());
        Journey.click(launch, launch.getString(R.string.edoctor_start));
        return Journey.next(launch, next);
    }

    /**
     * "New e-doctor session": the scanner opens, its manual-entry button leads to the code entry, and the
     * typed unit is looked up; its row shows once the lookup has answered.
     */
    static EdoctorLaunchActivity newSession(EdoctorOverviewActivity overview, String materialCode) {
        // The new-session entry is found by the text of the launch title string, not by a view id.
        Journey.click(overview, overview.getString(R.string.edoctor_launch_title));
        EdoctorLaunchActivity launch = Journey.next(overview, EdoctorLaunchActivity.class);
        // The launch screen opens the scanner as soon as it starts, so the scanner is the next
        // activity it started.
        CodeScannerActivity scanner = Journey.next(launch, CodeScannerActivity.class);
        scanner.findViewById(R.id.manualInputButton).performClick();
        // The scanner's manual-input result goes back to the launch screen, which then opens the
        // code entry that typeUnit expects.
        returnResult(launch, scanner);
        typeUnit(launch, materialCode);
        ViewGroup units = launch.findViewById(R.id.scannedUnitsLinearLayout);
        // The lookup is taken as done once the list has two children. A different count makes
        // waitFor keep waiting.
        Backend.waitFor(() -> units.getChildCount() == 2);
        return launch;
    }

    /** The code entry screen the caller opened: the unit typed and saved. */
    static void typeUnit(Activity caller, String materialCode) {
        // The entry screen must be the next activity the caller started, whether that is the
        // launch screen or a quick-search article.
        InstallationStepManualCodeActivity entry = Journey.next(caller, InstallationStepManualCodeActivity.class);
        ((EditText) entry.findViewById(R.id.autoCompleteMaterialCode)).setText(materialCode);
        ((EditText) entry.findViewById(R.id.editTextSerial)).setText("S" + materialCode.length());
        // The serial was filled with "S" and the code length, for example "S12" for EHVX08S18E6V.
        // Save finishes the entry screen with its result.
        Journey.click(entry, entry.getString(R.string.inst_save));
        returnResult(caller, entry);
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        // A screen that did not finish has no result to hand back, so the helper fails early with
        // a clear message.
        assertTrue(finished.isFinishing());
        // Robolectric does not deliver activity results by itself. receiveResult matches the
        // finished screen's starting intent to the caller's pending request and passes on its
        // result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Does a depth-first walk that checks the view itself first. It returns the first match, or
     * null when nothing under the view matches.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** The search field of the title bar: opened, the text typed and submitted. */
    static void search(Activity activity, String text) {
        // Running the main looper first lets the title-bar menu be created before its search item
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.search).performClick();
        // The SearchView exists only after the action expands, so it is found by walking the decor
        // view instead of by id.
        SearchView field = (SearchView) find(activity.getWindow().getDecorView(), v -> v instanceof SearchView);
        // Passing true submits the query, which starts the search.
        field.setQuery(text, true);
    }

    static List<String> topics(EdoctorCollectionActivity collection) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = collection.findViewById(R.id.topicList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only topic items are collected. Other children of the list are skipped.
            if (list.getChildAt(i) instanceof EdoctorTopicItem) titles.add(text(list.getChildAt(i), R.id.topicTitle));
        }
        return titles;
    }

    /** The HTML the article's WebView was given. */
    static String page(Activity article) {
        // This is the data of the last loadDataWithBaseURL call. If the WebView was never given
        // any, the lookup is null and this line throws.
        return shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
