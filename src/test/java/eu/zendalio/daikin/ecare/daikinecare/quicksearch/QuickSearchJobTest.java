/*
 * Follows quick search from the login screen against the test Backend. The ranges list shows the
 * bundled ranges at once while an update runs in the background. A range opens its article lookup,
 * a search filters that list, and an article opens as HTML in a WebView. Once signed in, the same
 * article also shows a launcher whose manual button asks InstallationStepManualCodeActivity for a
 * unit in e-doctor mode. The offline test points backend.url at an unanswered local address and
 * expects the bundled ranges to stay listed with the error message shown.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.Lists;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.InstallationStepManualCodeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The quick search from the login screen: the bundled ranges, the server's newer articles, a search, an article, e-doctor for its code. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchJobTest {

    @Test
    public void bundledRangesThenTheServersArticlesASearchAnArticleAndEdoctorForItsCode() throws Exception {
        Backend.fresh();
        LoginActivity login = Journey.start();
        login.findViewById(R.id.quickSearchButton).performClick();
        QuickSearchActivity ranges = Journey.next(login, QuickSearchActivity.class);
        RecyclerView rangeList = ranges.findViewById(R.id.recycler_view);
        // These rows are present before the background update has finished, so they come from the
        // bundled content.
        assertEquals(Arrays.asList("VRV", "Split", "Heating"), Lists.rows(rangeList));
        // The progress bar going away marks the end of the update; after that the error message
        // must stay hidden.
        Backend.waitFor(() -> ranges.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, ranges.findViewById(R.id.errorMessage).getVisibility());

        // Index 2 is Heating, the third of the ranges listed above.
        Lists.tap(rangeList, 2);
        QuickSearchArticleLookupActivity lookup = Journey.next(ranges, QuickSearchArticleLookupActivity.class);
        // The title joins "Quicksearch - " and the range name.
        assertEquals("Quicksearch - Heating", lookup.getTitle().toString());
        RecyclerView articles = lookup.findViewById(R.id.recycler_view);
        // The expected rows include the articles the server update added to the range.
        assertEquals(Arrays.asList("H1 Water flow too low", "H2 Leaving water sensor fault", "H3 Water pressure too low", "U4 Indoor and outdoor unit do not communicate"), Lists.rows(articles));
        // The query is upper case yet matches "pressure" in a title, so the filter ignores case.
        Lists.search(lookup, R.id.search, "PRESSURE");
        // Waits until the list has narrowed to one row before reading it.
        Backend.waitFor(() -> Lists.rows(articles).size() == 1);
        assertEquals("H3 Water pressure too low", Lists.rows(articles).get(0));

        Lists.tap(articles, 0);
        QuickSearchArticleContentActivity article = Journey.next(lookup, QuickSearchArticleContentActivity.class);
        assertEquals("Water pressure too low", article.getTitle().toString());
        // The article HTML is taken from the last loadDataWithBaseURL call recorded by the WebView
        // shadow.
        String html = shadowOf((WebView) article.findViewById(R.id.htmlWebView)).getLastLoadDataWithBaseURL().data;
        // The page is wrapped in a style block, and its heading joins the code, an en-dash entity
        // and the title.
        assertTrue(html, html.contains("<style>body{font-family:sans-serif;") && html.contains("<h1>H3 &ndash; Water pressure too low</h1>"));
        // While not signed in, the e-doctor launcher is hidden.
        assertEquals(View.GONE, article.findViewById(R.id.launcher).getVisibility());

        // Signed in, the same article offers e-doctor for its error code: it asks for the unit first.
        Journey.signIn();
        // A new activity built from the same intent reads the signed-in state; the earlier
        // instance is left as it was.
        QuickSearchArticleContentActivity signedIn = Robolectric.buildActivity(QuickSearchArticleContentActivity.class, article.getIntent()).setup().get();
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.launcher).getVisibility());
        // The manual button is expected to start the unit entry for a result instead of opening
        // e-doctor directly.
        signedIn.findViewById(R.id.manualButton).performClick();
        ShadowActivity.IntentForResult unitEntry = shadowOf(signedIn).getNextStartedActivityForResult();
        assertEquals(InstallationStepManualCodeActivity.class.getName(), unitEntry.intent.getComponent().getClassName());
        assertEquals(InstallationStepManualCodeActivity.EDOCTOR_MODE, IntentExtra.getQrCodeManualMode(unitEntry.intent));
        // Pins the request code under which the unit entry's result is expected to come back.
        assertEquals(8006, unitEntry.requestCode);
    }

    @Test
    public void offlineTheBundledContentShowsWithTheUpdateError() throws Exception {
        Backend.fresh();
        System.setProperty("backend.url", "http://127.0.0.1:9");
        LoginActivity login = Journey.start();
        login.findViewById(R.id.quickSearchButton).performClick();
        QuickSearchActivity ranges = Journey.next(login, QuickSearchActivity.class);
        Backend.waitFor(() -> ranges.findViewById(R.id.errorMessage).getVisibility() == View.VISIBLE);
        // The update has ended in failure: the progress bar is gone while the error message shows.
        assertEquals(View.GONE, ranges.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Arrays.asList("VRV", "Split", "Heating"), Lists.rows(ranges.findViewById(R.id.recycler_view)));
    }
}
