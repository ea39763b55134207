/*
 * Lists the commissioning procedures found by ProcedureFinder and opens the chosen one in
 * ProcedureActivity. A procedure is chosen by tapping its tile or, when the scan feature flag is
 * on, by scanning a QR code. When the launching intent carries an installation id, procedures are
 * started for a result, and their return closes this screen too; otherwise they are started
 * plainly. The scanner coordinator is kept in a field so that onActivityResult can pass scan
 * results back to it.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningProcedure
import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningQrCodeScannerCoordinator
import eu.zendalio.daikin.ecare.daikinecare.commissioning.ProcedureFinder
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.ListItemTileComponent
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemDefaultComponent
import eu.zendalio.daikin.ecare.daikinecare.general.components.TitleHeader2Component
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser

class CommissioningAssistantOverview : BaseActivity() {

    private val TAG = "CommAssOverview"

    /**
     * Set only from the launching intent. Null means procedures open without waiting for a result.
     */
    private var installationId: String? = null
        private var procedureListView: LinearLayout? = null
    private var qrCodeScannerCoordinator: CommissioningQrCodeScannerCoordinator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commissioning_assistant_overview)

        // The cast to String? turns a missing extra into null, but an extra of another type would
        // throw here.
        installationId = intent?.extras?.get("installationId") as String?

        title = getString(R.string.commissioning_assistance)
        procedureListView = findViewById(R.id.procedureListView)
        loadProcedures()

        // With the flag off, the scan header and QR list item are hidden and the remaining header
        // gets the scan title instead.
        if (!resources.getBoolean(R.bool.FEATURE_FLAG_COMMISSIONING_ASSISTANT_SCAN)) {
            hideScanCodeFeature()
        }
    }

    /**
     * Its request code is only used when a procedure was started for an installation, so any
     * result for it means that flow is over.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A procedure opened for an installation closes this overview as well when it returns.
        if (requestCode == IntentCodes.CommissionInstallationRequestCode) {
            this.onBackPressed()
            return
        }

        // Every other result goes to the scanner coordinator. Before any scan has started, the
        // field is null and the result is dropped.
        qrCodeScannerCoordinator?.handleResult(this, requestCode, resultCode, data)
    }

    /**
     * Adds one tile per procedure, in the order the finder returns them, and shows the list only
     * after all tiles are added. Calling it again appends duplicate tiles, because existing views
     * are not removed.
     */
    fun loadProcedures() {
        val proceduresFinder = ProcedureFinder(this)
        val procedures = proceduresFinder.getProcedures()
        procedures.forEach { procedure ->
            val procedureItem = createProcedureItem(procedure)
            procedureListView?.addView(procedureItem)
        }
        procedureListView?.visibility = View.VISIBLE
    }

    fun hideScanCodeFeature() {
        findViewById<TitleHeader2Component>(R.id.headerStartFromSpecific).visibility = View.GONE
        findViewById<ListItemDefaultComponent>(R.id.epartsOverviewQRCodeListItem).visibility = View.GONE
        findViewById<TitleHeader2Component>(R.id.headerJustStartTheTest).setTitleText(getString(R.string.start_scan))
    }

    private fun createProcedureItem(procedure: CommissioningProcedure): ListItemTileComponent {
        val commissioningListItem = ListItemTileComponent(this)

        // Title
        commissioningListItem.setTitle(procedure.title, AppCompatResources.getDrawable(this, R.drawable.ic_commisioningass))
        commissioningListItem.setOnClickListener {
            // The procedure id is asserted non-null, so a procedure without an id throws when its
            // tile is tapped.
            openProcedure(procedure.id!!)
        }

        return commissioningListItem
    }

    /**
     * The View parameter is unused. Each call replaces the stored coordinator with a new one, so
     * results go to the latest scan.
     */
    fun scanQrCode(v: View) {
        val proceduresFinder = ProcedureFinder(this)

        Log.d(TAG, "starting scanner...")
        qrCodeScannerCoordinator = CommissioningQrCodeScannerCoordinator(object : CommissioningQrCodeScannerCoordinator.ResultListener {
            override fun onScanResult(qrCodeValue: QrCodeParser.QrCodeValue?) {
                // A null value means the scan gave nothing usable, so the user is asked to try
                // again.
                if (qrCodeValue == null){
                    Log.d(TAG, "Scanning failed")
                    ToastFactory.show(resources.getString(R.string.unknown_qr_try_again))
                    return
                }

                // A code matching no procedure shows the same try-again message as a failed scan.
                val procedure = proceduresFinder.searchModel(qrCodeValue)
                if (procedure != null) {
                    openProcedure(procedure.id!!)
                } else {
                    ToastFactory.show(resources.getString(R.string.unknown_qr_try_again))
                }
            }


            override fun onManuallySelectModel() {
                Log.d(TAG, "OK")
            }

        })
        qrCodeScannerCoordinator?.startScanner(this)
    }

    /**
     * With an installation id, the id is forwarded too, and the request code lets onActivityResult
     * close this screen when the procedure returns.
     */
    fun openProcedure(id: String) {
        val intent = Intent(this, ProcedureActivity::class.java)
        intent.putExtra(ProcedureActivity.ProcedureIdIntentKey, id)
        installationId?.let {
            intent.putExtra("installationId", it)
            startActivityForResult(intent, IntentCodes.CommissionInstallationRequestCode)
        } ?: run {
            startActivity(intent)
        }
    }
}
