/*
 * Walks a signed-in user through losing the server and getting it back. Pointing backend.url at a
 * local address that the test expects nothing to answer makes later requests fail. The
 * installations list then ends empty with ConnectionState.currentlyOnline false, and the preselect
 * screen reached next shows the offline bar. After Backend.server, tapping the bar brings
 * ConnectionState back online and hides the bar.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.MyInstallationsActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server goes away while signed in, the offline bar shows, and a tap on it reconnects. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {

    /** Also points the app back at them after a test that took them away. */
    @Before
    public void startServers() throws Exception {
        Backend.fresh();
    }

    @Test
    public void losingTheServerShowsTheOfflineBarAndReconnectingHidesIt() throws Exception {
        HomeActivity home = Journey.signIn();
        System.setProperty("backend.url", "http://127.0.0.1:9");
        home.findViewById(R.id.myInstallationSection).performClick();
        InstallationsPreselectActivity hub = Journey.next(home, InstallationsPreselectActivity.class);
        // At first the bar stays hidden, because no request has failed yet.
        assertEquals(View.GONE, hub.findViewById(R.id.offlineBar).getVisibility());

        ArrayList<View> allInstallations = new ArrayList<>();
        // The all-installations tile is found by its localized text instead of by a view id.
        hub.getWindow().getDecorView().findViewsWithText(allInstallations, hub.getString(R.string.inst_tile_all_installations), View.FIND_VIEWS_WITH_TEXT);
        allInstallations.get(0).performClick();
        MyInstallationsActivity list = Journey.next(hub, MyInstallationsActivity.class);
        // The list's failed load flips the shared ConnectionState flag; waiting on it keeps the
        // assertions from running before the request has returned.
        Backend.waitFor(() -> !ConnectionState.currentlyOnline);
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyTextView).getVisibility());
        // With the server gone, the list has no rows and shows its empty text instead.
        assertEquals(0, ((ListView) list.findViewById(R.id.installationsListView)).getCount());

        // The bottom navigation leads back to a new preselect screen, which now reads the offline
        // state when it is created.
        list.findViewById(R.id.navigation_myinstallations).performClick();
        InstallationsPreselectActivity offline = Journey.next(list, InstallationsPreselectActivity.class);
        View bar = offline.findViewById(R.id.offlineBar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Brings the backend back before the tap, so the reconnect attempt can succeed.
        Backend.server();
        bar.performClick();
        Backend.waitFor(() -> ConnectionState.currentlyOnline);
        // The same bar view hides itself once the reconnect succeeds; no new screen is involved.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
