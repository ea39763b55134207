/*
 * Shows a paged, searchable list of installations or leads for the signed-in professional, chosen
 * by the "filter" extra. loadPage picks the leads service or the installation service and a
 * request model, and tags each call with requestCount. showPage then appends the answer to
 * InstallationsAdapter on the UI thread, but only if that call is still the latest. reload clears
 * the rows, resets paging and starts again from page 1. It runs after a search change, on coming
 * back online and after every registration result. Taps go through openInstallation, which routes
 * by flow and by kind of installation.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.ReconnectingHandlerActivity
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.TitleBarSearch
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.OfflineBarComponent
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.EndlessScrollListener
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.activities.StartIMTRegistrationAfterInstallationActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities.RequestForAssistanceEntryPoint
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities.RequestForAssistanceInteropActivity
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationHeader
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.LeadListItem
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.InstallationListRequestModel
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.InstallationListType
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Installations
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Leads
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallationServiceWithOfflineSupport
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.LeadsServiceClient
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.BaseInstallationWizardActivity
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.OfflineInstallationService

/**
 * The list of installations or leads that the hub tile asked for with the "filter" extra (none,
 * errorCodes, warningCodes, leads or scanned), paged and searchable. A row opens its detail, its
 * lead, or resumes a registration saved offline; in the request-for-assistance flow it hands the
 * installation on to that flow instead.
 */
class MyInstallationsActivity : BaseBottomNavigationActivity(), ReconnectingHandlerActivity {

    /**
     * This service also answers from the local database when offline. Leads come only from
     * leadsService.
     */
    private val installationService = InstallationServiceWithOfflineSupport()
    private val leadsService = LeadsServiceClient()
    private lateinit var titleBarSearch: TitleBarSearch
    private lateinit var offlineBar: OfflineBarComponent
    private lateinit var emptyTextView: TextView
    private lateinit var adapter: InstallationsAdapter
    private lateinit var endlessScrollListener: EndlessScrollListener

    /**
     * A missing or unknown filter behaves like "none": all installations under the default title.
     */
    private var filter = "none"
    private var selectInstallationFlow = false

    /**
     * Counts the list requests, so an answer to an older search or page is dropped.
     */
    private var requestCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_installations)
        loadNavigation()
        navigation.menu.findItem(R.id.navigation_myinstallations).isChecked = true

        filter = intent.getStringExtra("filter") ?: "none"
        selectInstallationFlow = intent.getBooleanExtra(IntentKey.ExtraRFASelectInstallationFlow, false)
        title = getString(when (filter) {
            "leads" -> R.string.inst_tile_leads
            "errorCodes" -> R.string.inst_tile_error_codes
            "warningCodes" -> R.string.inst_tile_warning_codes
            "scanned" -> R.string.inst_tile_incomplete
            else -> R.string.inst_tile_all_installations
        })

        titleBarSearch = TitleBarSearch(this)
        offlineBar = findViewById(R.id.offlineBar)
        // The offline bar calls back into this activity through reconnectingFailed and
        // startReconnecting.
        offlineBar.handlerActivity = this
        // Coming online reloads from page 1. Going offline keeps the rows already shown.
        offlineBar.setConnectionStateResultListener(object : ConnectionStateResultListener {
            override fun isOnline() {
                reload()
            }

            override fun isOffline() {
            }
        })

        emptyTextView = findViewById(R.id.emptyTextView)
        // Rows show their alert message only in the error-code and warning-code lists.
        adapter = InstallationsAdapter(this, filter == "errorCodes" || filter == "warningCodes")
        val listView = findViewById<ListView>(R.id.installationsListView)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position)?.let { openInstallation(it) }
        }
        // Page numbers come from EndlessScrollListener. onLoadMore returns whether a next page was
        // requested.
        endlessScrollListener = object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                // The local database answers with every row at once, so it has no next page.
                if (filter == "scanned" || !ConnectionState.currentlyOnline) {
                    return false
                }
                loadPage(page)
                return true
            }
        }
        listView.setOnScrollListener(endlessScrollListener)

        loadPage(1)
    }

    override fun onResume() {
        super.onResume()
        // Visibility follows the connection state each time the screen comes back, because the
        // bar's callbacks change it only while reconnecting.
        offlineBar.visibility = if (ConnectionState.currentlyOnline) View.GONE else View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Every change of the search text reloads from page 1.
        titleBarSearch.configure(R.menu.options_my_installations, menu) { reload() }
        return true
    }

    private fun reload() {
        // Rows are cleared and the scroll listener is reset first, so paging starts again from
        // page 1.
        adapter.clear()
        endlessScrollListener.reset()
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        // Each call takes a new number, and showPage drops any answer whose number is no longer
        // the latest. For example, page 1 is request 1 and a search starts request 2, so a late
        // answer to request 1 is ignored.
        val request = ++requestCount
        // The local database searches with LIKE '%query%', so no search is the empty text, not null.
        val query = titleBarSearch.currentSearchText
        val professionalId = SettingsService.getUser().professional.id
        val token = SettingsService.getToken()

        // Leads ignore the filter's request model and always ask with the allPageSize page size.
        if (filter == "leads") {
            leadsService.list(this, query, page, InstallationListRequestModel.allPageSize(), professionalId, token, object : ServiceResultListener<Leads> {
                override fun onResponse(leads: Leads?) {
                    showPage(request, leads?.leads)
                }

                override fun onError(message: String?) {
                    showPage(request, null)
                }
            })
            return
        }

        // "scanned" uses the all model with only its type changed, so its page and page size are
        // those of the full list.
        val requestModel = when (filter) {
            "errorCodes" -> InstallationListRequestModel.allRecapErrors(page)
            "warningCodes" -> InstallationListRequestModel.allRecapWarning(page)
            "scanned" -> InstallationListRequestModel.all(page).apply { type = InstallationListType.scanned }
            else -> InstallationListRequestModel.all(page)
        }
        installationService.list(this, query, requestModel.type, requestModel.recapStatus, requestModel.page, requestModel.items_per_page, professionalId, token, object : ServiceResultListener<Installations> {
            override fun onResponse(installations: Installations?) {
                showPage(request, installations?.installations)
            }

            override fun onError(message: String?) {
                showPage(request, null)
            }
        })
    }

    private fun showPage(request: Int, installations: Array<Installation>?) {
        // Adapter and view changes are posted to the UI thread, and the requestCount comparison
        // runs there as well.
        runOnUiThread {
            if (request != requestCount) {
                return@runOnUiThread
            }
            // A null list, whether from an error or an answer without rows, adds nothing. The
            // empty text then shows only if no earlier page added rows.
            installations?.let { adapter.addAll(*it) }
            emptyTextView.visibility = if (adapter.count == 0) View.VISIBLE else View.GONE
        }
    }

    private fun openInstallation(installation: Installation) {
        // The request-for-assistance flow comes before the kind of installation, so even a lead or
        // an offline scan is handed over by id with entry point HOMESCREEN.
        if (selectInstallationFlow) {
            val intent = Intent(this, RequestForAssistanceInteropActivity::class.java)
            intent.putExtra(IntentKey.ExtraRFAInstallationId, installation.id)
            intent.putExtra(IntentKey.ExtraRFAEntryPoint, RequestForAssistanceEntryPoint.HOMESCREEN)
            startActivity(intent)
        } else if (installation.getIsLead()) {
            val intent = Intent(this, ShowLeadInstallationDetailActivity::class.java)
            intent.putExtra("installationId", installation.id)
            startActivityForResult(intent, IntentCodes.NewInstallationRequestCode)
        } else if (installation.isScannedOffline()) {
            // The saved registration is loaded from the database by step 1, so no other one may
            // be left as the current installation.
            OfflineInstallationService.updateCurrentInstallation(null)
            val intent = BaseInstallationWizardActivity.IntentBuilder.buildForStep1(this)
            intent.putExtra(InstallationStepScanUnitsActivity.OfflineInstallationIdIntentKey, installation.offlineId)
            startActivityForResult(intent, IntentCodes.NewInstallationRequestCode)
        } else {
            val intent = Intent(this, ShowInstallationDetailActivity::class.java)
            intent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, installation.id)
            startActivity(intent)
        }
    }

    /**
     * A registration finished from a lead or a resumed one opens the HEM prompt or the new
     * installation; either way the list is loaded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != IntentCodes.NewInstallationRequestCode) {
            return
        }
        // The returned intent is read for "data" (the new id), "hems_enabled" and
        // "data-servicepartner".
        val newInstallationId = data?.getStringExtra("data")
        // hems_enabled takes precedence: the HEM prompt opens even without an id, and NO_HISTORY
        // keeps it out of the back stack once the user leaves it.
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("hems_enabled", false)) {
            val intent = Intent(this, StartIMTRegistrationAfterInstallationActivity::class.java)
            intent.putExtra(IntentKey.ExtraInstallationId, newInstallationId)
            intent.putExtra(IntentKey.ExtraServicePartnerName, data.getStringExtra("data-servicepartner"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivity(intent)
        } else if (resultCode == RESULT_OK && !newInstallationId.isNullOrEmpty()) {
            val intent = Intent(this, ShowInstallationDetailActivity::class.java)
            intent.putExtra(ShowInstallationDetailActivity.InstallationIdIntentKey, newInstallationId)
            intent.putExtra(ShowInstallationDetailActivity.NewInstallationIntentKey, true)
            startActivity(intent)
        }
        // Reload runs for every result with this request code, cancelled ones included.
        reload()
    }

    override fun reconnectingFailed() {
        offlineBar.visibility = View.VISIBLE
    }

    override fun startReconnecting() {
        offlineBar.visibility = View.GONE
    }

    /**
     * Leads are shown as lead rows, everything else with the installation header of the list.
     */
    private class InstallationsAdapter(context: Context, private val showAlertMessage: Boolean) :
            ArrayAdapter<Installation>(context, 0, ArrayList()) {

        /**
         * Two view types let the ListView recycle lead rows and header rows apart. getItemViewType
         * gives 1 for leads and 0 otherwise.
         */
        override fun getViewTypeCount() = 2

        override fun getItemViewType(position: Int) = if (getItem(position)?.getIsLead() == true) 1 else 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val installation = getItem(position)!!
            if (installation.getIsLead()) {
                // A recycled view of the other row class is not reused; a new row is built
                // instead.
                val row = convertView as? LeadListItem ?: LeadListItem(parent.context)
                row.load(installation)
                return row
            }
            val row = convertView as? InstallationHeader ?: InstallationHeader(parent.context)
            row.load(installation, showAlertMessage, true)
            return row
        }
    }
}
