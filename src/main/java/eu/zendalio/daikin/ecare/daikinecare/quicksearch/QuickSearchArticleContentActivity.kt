/*
 * Shows one quick-search article's HTML, which arrives as JSON in the "json" extra, and for a
 * logged-in user whom the ActivityProvider lets start an Edoctor session it also offers a launcher
 * that asks Edoctor about the article's error code. A scan or manual entry goes to
 * qrCodeScannerCoordinator. Its listener builds a one-unit array and calls
 * EdoctorStarter.getErrorCode. The EdoctorStarterDelegate callbacks then toggle the loading state
 * and either start Edoctor with the same units or show an error on the progress bar. edoctorUnits
 * carries the scanned unit from the request to didGetErrorCode, and setLoading blocks all touches
 * until setNotLoading runs.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorQrCodeScannerCoordinator
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorResponse
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentArticleRangeJson

class QuickSearchArticleContentActivity : BaseActivity(), EdoctorStarter.EdoctorStarterDelegate {

    /**
     * Parsed in onCreate; its code is sent with the error-code request and shown in the no-manual
     * message.
     */
    lateinit var article: SearchContentArticleRangeJson
    private val activityProvider: ActivityProviderProtocol = ActivityProvider()
    /**
     * Assigned only in setupLauncher, and only when the launcher stays visible.
     */
    lateinit var start: EdoctorStarter
    /**
     * Holds the units of the last request, so didGetErrorCode passes the same units to
     * startEdoctorForErrorCode.
     */
    private var edoctorUnits:Array<InstallationUnit> = arrayOf()
    lateinit var qrCodeScannerCoordinator: EdoctorQrCodeScannerCoordinator
    private var edoctorRecapResponse: EcareRecapErrorResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_search_article_content)

        val gson = Gson()
        // Both !! throw if the "json" extra is missing;
        // QuickSearchArticleLookupActivity.showContent puts a Gson-serialized
        // SearchContentArticleRangeJson there.
        val articleJson = intent.extras!!.getString("json")!!
        this.article = gson.fromJson(articleJson, SearchContentArticleRangeJson::class.java)

        title = article.title ?: ""

        setupLauncher()
        setupHtmlPreview()
    }

    fun setupHtmlPreview() {
        val webview = findViewById<WebView>(R.id.htmlWebView)
        // A null base URL makes the content load as plain data, and null content gives an empty
        // page; CSS and script were already substituted into the HTML by the lookup screen.
        webview.loadDataWithBaseURL(null, this.article.content ?: "", "text/html", "UTF-8", null)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.options_quicksearch, menu)
        return true
    }

    /**
     * Returns true for every item, so no menu selection is passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == R.id.quit) {
            quit()
        }
        return true
    }

    /**
     * A logged-in user goes to the overview with CLEAR_TOP, which removes activities above an
     * existing instance; otherwise the login screen starts with CLEAR_TASK, which empties the
     * whole task first.
     */
    fun quit() {
        if (SettingsService.getUser() != null) {
            val intent = Intent(this, EdoctorOverviewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    fun setupLauncher() {
        val isLoggedInUser = (SettingsService.getUser() != null)
        // If either check fails, the launcher is hidden and neither start nor
        // qrCodeScannerCoordinator is created.
        if (! isLoggedInUser || ! activityProvider.canStartEDoctorSession(this)) {
            this.findViewById<ConstraintLayout>(R.id.launcher).visibility = View.GONE
        } else {
            this.start = EdoctorStarter(this, this)
            this.qrCodeScannerCoordinator = EdoctorQrCodeScannerCoordinator(object : EdoctorQrCodeScannerCoordinator.ResultListener{
                // A null qrcodeValue leaves material_code and serial_number null; the type is
                // always "indoor".
                override fun onHandleNewUnit(qrcodeValue: QrCodeParser.QrCodeValue?) {
                    setLoading()
                    val unit = InstallationUnit()
                    unit.type = "indoor"
                    unit.material_code = qrcodeValue?.material_number
                    unit.serial_number = qrcodeValue?.serial_number

                    edoctorUnits = arrayOf(unit)
                    // The answer comes back through didGetErrorCode or didFailToGetErrorCode.
                    start.getErrorCode(edoctorUnits, "error", this@QuickSearchArticleContentActivity.article.code)
                }

                override fun onHandleEditUnit(newValue: QrCodeParser.QrCodeValue?, oldValue: QrCodeParser.QrCodeValue?) {
                    TODO("Not yet implemented")
                }

            })
        }
    }


    /**
     * Every result is passed to the coordinator, whatever its requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.qrCodeScannerCoordinator.handleResult(this, requestCode, resultCode, data)
    }


    /**
     * The view argument is unused.
     */
    fun onScanQrCodeClick(view: View) {
        this.qrCodeScannerCoordinator.startScanner(this)
    }

    fun onEnterManually(view: View) {
        this.qrCodeScannerCoordinator.startManualInput(this)
    }

    override fun didFinishNetworkCall() {
        this.setNotLoading()
    }

    override fun didFailToStartEdoctorSession(localizedMessage: String?) {
        this.findViewById<DelayedProgressBarComponent>(R.id.progressBar).showError(localizedMessage)
    }

    /**
     * A non-null response starts Edoctor for the scanned units. A null one shows, for an article
     * with code "E3", "E3 - " followed by the recap_no_manual_for_errorcode text.
     */
    override fun didGetErrorCode(val_response: EcareRecapErrorResponse?) {
        Log.d("zendalio","Did get article information.")
        setNotLoading()
        this.edoctorRecapResponse = val_response
        if (val_response != null) {
            start.startEdoctorForErrorCode(edoctorUnits, this.edoctorRecapResponse!!)
        } else {
            // recap only
            this.findViewById<DelayedProgressBarComponent>(R.id.progressBar).showError("${this.article.code} - ${getString(R.string.recap_no_manual_for_errorcode)}")
        }
    }

    override fun willStartNetworkCall() {
        setLoading()
    }

    /**
     * Only the loading state is cleared; no message is shown to the user.
     */
    override fun didFailToGetErrorCode() {
        Log.w("zendalio","Error getting error article information.")
        setNotLoading()
    }

    fun setLoading() {
        Log.d("zendalio","⌛️ set loading")
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches, so nothing can be tapped while a
        // request runs; setNotLoading has to clear it again.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        this.findViewById<DelayedProgressBarComponent>(R.id.progressBar).start()
    }

    fun setNotLoading() {
        Log.d("zendalio","⌛️ set not loading")
        this.findViewById<DelayedProgressBarComponent>(R.id.progressBar).hide()
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
