/*
 * Builds a WebServer with one AssetRequestHandler over the app's assets and feeds it two hand-made
 * GET requests, one for the handler's host and one for another host. The answer is read straight
 * from the returned WebResourceResponse, so no WebView is involved.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** The in-app web server of the commissioning procedure: the procedure's host is answered from the bundled assets, other hosts are left to the WebView. */
@RunWith(RobolectricTestRunner.class)
public class ProcedureWebServerTest {

    /**
     * Builds the smallest request the server reads: only getUrl varies, and every request is a
     * main-frame GET with no headers, no gesture and no redirect.
     */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void theProcedureHostIsServedFromTheBundleAndOtherHostsAreNot() throws IOException {
        WebServer server = new WebServer();
        server.addRequestHandler(new AssetRequestHandler(RuntimeEnvironment.getApplication().getAssets(), "procedures/proc1.bundle"));

        WebResourceResponse page = server.handleWebViewRequest(get("https://kittens.androidplatform.net/index.html"));
        assertEquals(200, page.getStatusCode());
        // A wildcard Access-Control-Allow-Origin lets scripts from any origin read the bundled
        // files.
        assertEquals("*", page.getResponseHeaders().get("Access-Control-Allow-Origin"));
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("window.JSInterface.postMessage"));

        // Returning null, not an error response, is what leaves the load to the WebView itself.
        assertNull(server.handleWebViewRequest(get("https://example.test/index.html")));
    }
}
