/*
 * Shows a bottom-navigation screen whose WebView loads a fixed web page with JavaScript enabled
 * and gives that page's scripts a handler object to call. The handler has four callbacks: open all
 * parts, open one part, hide a panel, and a ready signal. Each callback only writes a debug log
 * line, so events from the page leave the screen unchanged.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.EpartsJsPayloadData;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.ExplodedViewJsEvents;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.ExplodedViewJsHandler;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity;

public class Edoctor extends BaseBottomNavigationActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor);
        loadNavigation();
        setTitle(getString(R.string.title_edoctor));

        // EPARTS

        webView = (WebView) findViewById(com.daikineurope.ecare.ecareapp.R.id.webView);
        // JavaScript has to be on, or the page's scripts could never reach the handler registered
        // below.
        webView.getSettings().setJavaScriptEnabled(true);

        ExplodedViewJsHandler handler = new ExplodedViewJsHandler(new ExplodedViewJsEvents() {
            @Override
            public void openAllParts() {
                Log.d("JsHandler", "openAllParts");
            }

            @Override
            public void openPart(EpartsJsPayloadData part) {
                Log.d("JsHandler", "openPart " + part.getId());
            }

            @Override
            public void hidePanel() {
                Log.d("JsHandler", "hidePanel");
            }

            @Override
            public void ready() {
                Log.d("JsHandler", "ready");
            }
        });
        // The handler is registered before loadUrl so the page can use it from its first script.
        // The page's scripts reach it by the name "JSInterface", so the two must match.
        webView.addJavascriptInterface(handler, "JSInterface");

        webView.loadUrl("https://qa.portal.example/assets/index.html");

    }
}
