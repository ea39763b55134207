/*
 * Hosts the request-for-assistance flow as a web app in a WebView and keeps the native screen in
 * step with it. WebServer serves pages from the rfa.bundle assets, and after each page load a
 * script from RFA_BUNDLE_URL is injected. The page calls back through a JavaScript interface into
 * isReady, update and done. Those callbacks set the title, record visited routes in
 * navigationStack and show or hide the quit item. Back and quit replay that stack by publishing
 * NAVIGATE events through proxy, and an empty stack closes the activity.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.commissioning.AssetRequestHandler
import eu.zendalio.daikin.ecare.daikinecare.commissioning.WebServer
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.getTAG
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistancePublishEvent
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistancePublishEventData
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistancePublishEventName
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistancePublishEventStep
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeDelegate
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeEvent
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.WebInterop.RequestForAssistanceSubscribeHandler
import eu.zendalio.daikin.ecare.daikinecare.webinterop.WebInteropEventPublisher

class RequestForAssistanceInteropActivity : AppCompatActivity(), RequestForAssistanceSubscribeDelegate {
    /**
     * Registered with the WebView as JSInterface; created in onCreate with this activity as its
     * delegate.
     */
    private var rfaSubscribeHandler: RequestForAssistanceSubscribeHandler? = null
    private var installationId: String? = null
    /**
     * True only between done and the next update; onCreateOptionsMenu reads it, so each change is
     * followed by invalidateOptionsMenu.
     */
    private var showQuitMenuItem: Boolean = false
    /**
     * Routes in the order first seen, with no duplicates; the last entry is the page the web app
     * is showing.
     */
    private var navigationStack: MutableList<String> = mutableListOf<String>()
    private var entryPoint: RequestForAssistanceEntryPoint? = RequestForAssistanceEntryPoint.INSTALLATION

    val proxy = WebInteropEventPublisher()
    val webServer = WebServer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_request_for_assistance_interop)

        installationId = intent.getStringExtra(IntentKey.ExtraRFAInstallationId)
        // The INSTALLATION default is overwritten here and becomes null when the extra is absent;
        // isReady treats null the same as INSTALLATION.
        entryPoint = intent.getSerializableExtra(IntentKey.ExtraRFAEntryPoint) as RequestForAssistanceEntryPoint?

        rfaSubscribeHandler = RequestForAssistanceSubscribeHandler(this)


        // The interface is added before prepareWebServer loads the page, because a JavaScript
        // interface only becomes visible to pages loaded after it is added.
        rfaSubscribeHandler?.let {
            findViewById<WebView>(R.id.webView).addJavascriptInterface(it, "JSInterface")
            prepareWebServer()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_rfa_confirmation, menu)
        menu?.findItem(R.id.quit)?.let {
            it.setVisible(showQuitMenuItem)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.quit -> {
                // Quit reuses the back logic, and after done the stack is empty, so quitting
                // closes the activity.
                onBackPressed()
            }
        }
        return true
    }

    override fun onBackPressed() {
        // The current route is dropped first, then the new last entry is shown: [a, b, c]
        // publishes NAVIGATE to b, and [a] empties the stack and closes the activity.
        if (navigationStack.size > 0) {
            navigationStack.removeLast()
        }

        if (navigationStack.isNotEmpty()) {
            val prevRoute = navigationStack.last()
            val event = RequestForAssistancePublishEvent(RequestForAssistancePublishEventName.NAVIGATE)
            event.step = RequestForAssistancePublishEventStep(prevRoute)
            proxy.publish(findViewById(R.id.webView), event)
        } else {
            super.onBackPressed()
        }
    }

    fun updateTitleAndNavigationStack(subscribeEvent: RequestForAssistanceSubscribeEvent) {
        // The title becomes null when the event has no step.
        title = subscribeEvent.step?.title
        subscribeEvent.step?.route?.let {
            // A route already on the stack is not added again, and the entries after it stay in
            // place.
            if (navigationStack.indexOf(it) == -1) {
                navigationStack.add(it)
            }
        }
    }
    fun prepareWebServer() {
        // Registers an AssetRequestHandler for the shared/rfa.bundle path, which
        // shouldInterceptRequest below consults for every request.
        webServer.addRequestHandler(AssetRequestHandler(assets, "shared/rfa.bundle"))

        // Enable debugging on webview for debuggable builds only
        WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.allowContentAccess =true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // Both file-URL access flags are off, so pages loaded from file URLs cannot read other
        // file or cross-origin content.
        findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?, request: WebResourceRequest
            ): WebResourceResponse? {
                // When handleWebViewRequest returns null, the WebView loads the resource itself.
                return webServer.handleWebViewRequest(request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs on every finished page load, so each full page load injects the bundle
                // script again.
                val js = """
                javascript:(function f() {
                    window._ecareChannel = true;
                    var script = document.createElement('script');
                    script.type = 'text/javascript';
                    script.src = '${getString(R.string.RFA_BUNDLE_URL)}';
                    document.getElementsByTagName('body')[0].appendChild(script);
                })()
                """
                // [!] Note: we load a small bit of JS to inject the script.... this is done
                // in order for the channel object to be available on the page load.
                view?.loadUrl(js)
            }
        }
        // This load is only issued after the client above is set, so the index page and its assets
        // go through the intercepting client.
        findViewById<WebView>(R.id.webView)?.loadUrl("file:///android_asset/rfa.bundle/index.html")
    }
    /*
     * RequestForAssistanceSubscribeDelegate
     */
    override fun isReady(subscribeEvent: RequestForAssistanceSubscribeEvent) {
        // Sends INIT with the installation id each time the page reports that it is ready.
        val event = RequestForAssistancePublishEvent(RequestForAssistancePublishEventName.INIT)
        event.data = RequestForAssistancePublishEventData()
        event.data?.installationId = installationId.toString()

        // Only the HOMESCREEN entry sets a starting step, describe-urgency; otherwise the step is
        // left unset.
        if (entryPoint == RequestForAssistanceEntryPoint.HOMESCREEN) {
            event.step = RequestForAssistancePublishEventStep("describe-urgency")
        }

        proxy.publish(findViewById(R.id.webView), event)
    }

    override fun update(subscribeEvent: RequestForAssistanceSubscribeEvent) {
        // Any step change after done hides the quit item again.
        showQuitMenuItem = false
        updateTitleAndNavigationStack(subscribeEvent)
        invalidateOptionsMenu()
    }

    override fun done(subscribeEvent: RequestForAssistanceSubscribeEvent) {
        Log.d(getTAG(this), "RFA: appointment was successfully created \uD83E\uDD19\uD83C\uDFFB")
        // After done the stack is empty, so back and quit close the activity instead of stepping
        // back into the finished flow.
        navigationStack = mutableListOf<String>()
        showQuitMenuItem = true
        invalidateOptionsMenu()
    }

}
