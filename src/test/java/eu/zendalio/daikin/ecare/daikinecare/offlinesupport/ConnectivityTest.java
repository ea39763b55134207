/*
 * Tests OfflineBarComponent outside any screen, using a bar built on the application context with
 * a recording ReconnectingHandlerActivity and ConnectionStateResultListener. A tap starts a
 * reconnect attempt whose callbacks are recorded in events. With the backend unreachable the order
 * is reconnecting, failed, offline, and the bar stays visible. Once the backend answers, the order
 * is reconnecting, online, and the bar hides. ConnectionState.currentlyOnline is checked to follow
 * each result.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.general.ReconnectingHandlerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.OfflineBarComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection state the screens read, and the offline bar that reconnects. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    /**
     * Filled by the handler and listener callbacks in the order they fire; cleared between the two
     * taps.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void backOnline() throws Exception {
        // Restores the backend after each test, because the test leaves backend.url pointing at an
        // unanswered address.
        Backend.server();
    }

    private OfflineBarComponent offlineBar() {
        OfflineBarComponent bar = new OfflineBarComponent(RuntimeEnvironment.getApplication());
        // Handler callbacks report the start and the failure of a reconnect attempt.
        bar.setHandlerActivity(new ReconnectingHandlerActivity() {
            @Override
            public void startReconnecting() {
                events.add("reconnecting");
            }

            @Override
            public void reconnectingFailed() {
                events.add("failed");
            }
        });
        // Listener callbacks report the connection state the attempt ended in.
        bar.setConnectionStateResultListener(new ConnectionStateResultListener() {
            @Override
            public void isOnline() {
                events.add("online");
            }

            @Override
            public void isOffline() {
                events.add("offline");
            }
        });
        return bar;
    }

    @Test
    public void theBarReconnectsOnceTheServerAnswers() throws Exception {
        System.setProperty("backend.url", "http://127.0.0.1:9");
        OfflineBarComponent bar = offlineBar();
        bar.performClick();
        // The callbacks arrive asynchronously, so the test waits for the expected count instead of
        // asserting right after the click.
        Backend.waitFor(() -> events.size() == 3);
        assertEquals(List.of("reconnecting", "failed", "offline"), events);
        assertFalse(ConnectionState.currentlyOnline);
        assertEquals(View.VISIBLE, bar.getVisibility());

        Backend.server();
        // Cleared so the second tap's events are compared on their own.
        events.clear();
        bar.performClick();
        Backend.waitFor(() -> events.size() == 2);
        // A successful attempt calls only the start and online callbacks, never the failure one.
        assertEquals(List.of("reconnecting", "online"), events);
        assertTrue(ConnectionState.currentlyOnline);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
