/*
 * Checks how RequestForAssistanceSubscribeHandler handles the JSON strings a web page posts
 * through postMessage. Each string is dispatched by eventName to a
 * RequestForAssistanceSubscribeDelegate. Delivery goes through the main looper, so nothing reaches
 * the delegate until that looper runs. Names that match no delegate method are dropped, and the
 * remaining events keep the order they were posted in.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeDelegate;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeEvent;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The request-for-assistance page talks to the app through JSInterface.postMessage. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeHandlerTest {

    @Test
    public void pageEventsReachTheDelegateOnTheMainThreadAndUnknownOnesAreDropped() {
        // Records each delegate call as one string, so both the order and the payload can be
        // compared in a single assertion.
        List<String> calls = new ArrayList<>();
        RequestForAssistanceSubscribeHandler handler = new RequestForAssistanceSubscribeHandler(new RequestForAssistanceSubscribeDelegate() {
            @Override
            public void isReady(RequestForAssistanceSubscribeEvent event) {
                calls.add("isReady");
            }

            @Override
            public void update(RequestForAssistanceSubscribeEvent event) {
                // The update event carries a nested step object; reading its route and title
                // proves the inner JSON is parsed too.
                calls.add("update " + event.getStep().getRoute() + " " + event.getStep().getTitle());
            }

            @Override
            public void done(RequestForAssistanceSubscribeEvent event) {
                calls.add("done");
            }
        });

        handler.postMessage("{\"eventName\":\"isReady\"}");
        handler.postMessage("{\"eventName\":\"update\",\"step\":{\"route\":\"describe-urgency\",\"title\":\"Urgency\"}}");
        // unmount has no delegate method, so it must leave no trace in calls.
        handler.postMessage("{\"eventName\":\"unmount\"}");
        handler.postMessage("{\"eventName\":\"done\"}");
        // Still empty: postMessage only queues the work on the main thread instead of calling the
        // delegate directly.
        assertTrue(calls.isEmpty());

        // Running the paused main looper delivers the queued events in posting order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("isReady", "update describe-urgency Urgency", "done"), calls);
    }
}
