/*
 * Runs a commissioning procedure as a web page inside a WebView and returns the outcome to the
 * calling activity. onCreate reads the installation id and procedure id from the intent, looks up
 * the procedure through ProcedureFinder, registers the JavaScript interface and then calls
 * prepareWebServer. prepareWebServer serves the procedure's bundled assets through WebServer and
 * loads the entry page. The ProcedureCommandReceiver callbacks do three things: they push the
 * hidden steps and the language to the page through WebContentInteropProxy, toggle the overview
 * menu item, and finish the activity. Finishing either posts a commissioned installation to the
 * server first or returns RESULT_OK directly.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.commissioning.AssetRequestHandler
import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningProcedure
import eu.zendalio.daikin.ecare.daikinecare.commissioning.CreateCommissionedInstallation
import eu.zendalio.daikin.ecare.daikinecare.commissioning.ProcedureFinder
import eu.zendalio.daikin.ecare.daikinecare.commissioning.WebServer
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.JavaScriptInterface
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.ProcedureCommandReceiver
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.ProcedureRoute
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.RoutingProcedureWebCommand
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.SetHiddenStepsProcedureWebCommand
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.SetLanguageProcedureWebCommand
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.WebContentInteropProxy
import eu.zendalio.daikin.ecare.daikinecare.general.AlertUtils
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProcedureActivity : BaseActivity(), ProcedureCommandReceiver {
    private val TAG = "ProcedureActivity"

    /**
     * Set in onCreate and kept for the activity's lifetime. Hiding, showing and sending steps all
     * go through it, keyed by the selected procedure's id.
     */
    var finder: ProcedureFinder? = null
    var selectedProcedure: CommissioningProcedure? = null

    val webServer = WebServer()
    private var procedureWebView: WebView? = null
    private var jsInterface: JavaScriptInterface? = null
    /**
     * Keeps the pending create call so that a repeated completeProcedure cancels the earlier
     * request before sending a new one.
     */
    var createCommissioningInstallationTask: Call<Void>? = null
    /**
     * Optional. When it is null, completing the procedure skips the server call entirely.
     */
    private var installationId: String? = null

    /**
     * Read only in onCreateOptionsMenu, so each change must be followed by invalidateOptionsMenu
     * for the menu to pick it up.
     */
    var showProcedureOverviewMenu = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_procedure)

        this.installationId = if (intent != null && intent.extras != null) {
            // If the extra holds a non-String value, the cast throws a ClassCastException; if the
            // key is absent, the result is null.
            intent.extras!!["installationId"] as String?
        } else {
            null
        }

        this.finder = ProcedureFinder(this)

        // A missing procedure id extra is looked up as an empty id. If no procedure matches,
        // selectedProcedure stays null and the bundle dereference in prepareWebServer throws.
        this.selectedProcedure = this.finder?.getProcedureById(intent.getStringExtra(ProcedureIdIntentKey) ?: "")
        title = String.format(resources.getString(R.string.procedure_title), this.selectedProcedure?.title)

        jsInterface = JavaScriptInterface(this)

        procedureWebView = findViewById(R.id.procedureWebView)
        // Registered before prepareWebServer loads the page, so the page can reach "JSInterface"
        // on its first load.
        procedureWebView?.addJavascriptInterface(jsInterface!!, "JSInterface")

        // Must run after selectedProcedure is assigned, because it builds the asset path from the
        // procedure's bundle.
        prepareWebServer()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options_procedure, menu)
        menu.findItem(R.id.procedure_overview).isVisible = showProcedureOverviewMenu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.procedure_overview -> {
                if (this.procedureWebView != null) {
                    // Asks the page to navigate to its overview route. Nothing is sent if the
                    // WebView was not found.
                    WebContentInteropProxy().send(this.procedureWebView!!, RoutingProcedureWebCommand(ProcedureRoute.OVERVIEW))
                }
            }

            R.id.procedure_quit -> {
                // Quitting reports RESULT_CANCELED, unlike completion, which reports RESULT_OK.
                this.setResult(Activity.RESULT_CANCELED)
                this.finish()
            }
        }

        // Returns true for every item, including ids that no branch handles.
        return true
    }

    fun prepareWebServer() {
        // Assets are served from a folder named after the bundle; for example, bundle "abc" maps
        // to "procedures/abc".
        val assetsHandler = AssetRequestHandler(this.assets, "procedures/${this.selectedProcedure?.bundle!!}")
        this.webServer.addRequestHandler(assetsHandler)
        // Remote debugging of the web content is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        procedureWebView?.settings?.javaScriptEnabled = true
        procedureWebView?.settings?.allowContentAccess = true
        procedureWebView?.settings?.allowUniversalAccessFromFileURLs = true
        procedureWebView?.settings?.allowFileAccessFromFileURLs = true
        // Every page request is answered by the local web server from the procedure's bundled assets
        procedureWebView?.webViewClient = object: WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest
            ): WebResourceResponse? {
                return webServer.handleWebViewRequest(request)
            }
        }


        // The request for this page passes through shouldInterceptRequest above, like every later
        // request.
        procedureWebView?.loadUrl("https://kittens.androidplatform.net/index.html")
    }

    private fun confirmHidingStep(step: String) {
        // The lambda runs only when the user confirms, and it ignores its dialog arguments.
        AlertUtils.showConfirmDialog(this,
            R.string.comas_hide_step,
            R.string.prompt_hide_step,
            R.string.commissioning_hide_step) { dialog, which ->
            if (this.selectedProcedure != null) {
                // The hidden step is stored under the procedure id, and then the full list is
                // resent so the page reflects it.
                if (this.finder != null) this.finder?.hideStep(this.selectedProcedure!!.id, step)
                sendHiddenSteps()
            }
        }
    }

    private fun showErrorFailedToCompleteProcedure() {
        AlertUtils.showServerError(this, R.string.error_creating_commissioning_installation)
    }

    private fun sendHiddenSteps() {
        val proxy = WebContentInteropProxy()
        // Resends the complete hidden-step list, not just the change. It expects selectedProcedure
        // and procedureWebView to be set.
        val hiddenSteps = if (this.finder == null) null else this.finder?.getHiddenSteps(this.selectedProcedure!!.id)
        val cmd = SetHiddenStepsProcedureWebCommand(hiddenSteps!!)
        proxy.send(this.procedureWebView!!, cmd)
    }

    private fun todayDateAsString(): String {
        // Gives a four-digit year, then a two-digit month and day, separated by hyphens, from the
        // device's current date.
        return SimpleDateFormat("yyyy-MM-dd").format(Date())
    }

    override fun completeProcedure() {
        Log.d(TAG, "completing procedure")

        // There are three outcomes. With an installation and a logged-in professional, the server
        // is called. Without an installation, the activity finishes at once. With an installation
        // but no user or token, only a log entry is written.
        if (this.installationId != null) {
            val professionalId = SettingsService.getUser()?.professional?.id
            val token = SettingsService.getToken()

            if (professionalId != null && token != null) {
                // Cancels any earlier create request so that only one is in flight.
                this.createCommissioningInstallationTask?.cancel()

                val pkt = CreateCommissionedInstallation(this.installationId!!, professionalId, this.todayDateAsString())
                this.createCommissioningInstallationTask = ApiProvider.getCommissioningService()
                    .create(pkt, token)

                // Asynchronous. The activity finishes only after the server answers successfully.
                this.createCommissioningInstallationTask?.enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        // On a non-successful status, the activity stays open with an error
                        // dialog, and no result is set.
                        if (!response.isSuccessful) {
                            Log.e(TAG, "invalid response form commissioning service")
                            showErrorFailedToCompleteProcedure()
                            return
                        }


                        Log.d(TAG, "completing procedure")

                        var intentToReturn = Intent()
                        // This flag tells the caller that an installation was commissioned, as
                        // opposed to the no-installation path, which sets RESULT_OK without
                        // extras.
                        intentToReturn.putExtra(IntentKey.CommissionInstallation, true)
                        setResult(Activity.RESULT_OK, intentToReturn)

                        finish()
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        Log.e(TAG, "failed to obtain part prices", t)
                        showErrorFailedToCompleteProcedure()
                    }
                })
            } else {
                // Reached when the user, the professional or the token is missing. No result is
                // set, and the activity stays open.
                Log.e(TAG, "the professional_id was unexpectedly nil")
            }
        } else {
            Log.d(TAG, "completing procedure without installation")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun hideStepInProcedure(step: String) {
        Log.d(TAG, "hideStepInProcedure")
        // Hiding a step asks for confirmation first, while showing one takes effect immediately.
        confirmHidingStep(step)
    }

    override fun showStepInProcedure(step: String) {
        Log.d(TAG, "showStepInProcedure")

        if (this.selectedProcedure != null) {
            if (this.finder != null) this.finder!!.unhideStep(this.selectedProcedure!!.id, step)
            sendHiddenSteps()
        }
    }

    override fun ready() {
        Log.d(TAG, "ready")
        // Sends the stored hidden steps and the user's language. It is skipped entirely unless the
        // procedure, the finder and the WebView all exist.
        if (this.selectedProcedure != null && this.finder != null && this.procedureWebView != null) {
            sendHiddenSteps()

            WebContentInteropProxy().send(
                this.procedureWebView!!,
                SetLanguageProcedureWebCommand(SettingsService.getLanguage())
            )
        }
    }

    override fun didShowOverview() {
        Log.d(TAG, "didShowOverview")

        // The overview item is hidden while the overview is on screen.
        showProcedureOverviewMenu = false
        invalidateOptionsMenu()
    }

    override fun didStartProcedure() {
        Log.d(TAG, "didStartProcedure")

        // The overview item becomes visible once a procedure is running, so the user can jump back
        // to the overview.
        showProcedureOverviewMenu = true
        invalidateOptionsMenu()
    }

    companion object {
        /**
         * The intent extra key under which callers pass the procedure id that onCreate reads.
         */
        var ProcedureIdIntentKey = "ProcedureId"
    }
}
