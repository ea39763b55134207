/*
 * Launches the code scanner screen and turns its activity result into listener callbacks.
 * startScanner must run first; the owning activity then forwards its onActivityResult arguments to
 * handleResult, which ignores other request codes. A successful scan's "data" string is parsed
 * into an installation-unit value for onScanResult, while a cancel whose "intent" extra is
 * "manual" triggers onManuallySelectModel and other cancels are dropped.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.util.Log

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser

class CommissioningQrCodeScannerCoordinator(var listener: ResultListener) {
    private val TAG = "Scanner"

    fun startScanner(activity: Activity) {
        val intent = Intent(activity, CodeScannerActivity::class.java)
        // The scanner's submit button caption comes from the manual-choice string resource.
        intent.putExtra(IntentKey.SubmitButtonCaption, activity.getString(R.string.commissioning_manually_choose))
        // Request code 9000 must match the check in handleResult.
        activity.startActivityForResult(intent, 9000)

        activity.overridePendingTransition(
            0,
            0
        ) // no animation here
    }

    fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "handling result")
        if (requestCode == 9000) {
            when (resultCode) {
                // success
                RESULT_OK -> {
                    // data is forced non-null on success, so RESULT_OK with no Intent throws a
                    // NullPointerException.
                    val content = data!!.getStringExtra("data")

                    val qrCode = QrCodeParser.defaultInstance().qrCodeUrlToInstallationUnit(content)

                    listener.onScanResult(qrCode)
                }
                // cancelled. check if it was explicitly after choosing the manually select model
                RESULT_CANCELED -> {
                    // A cancel with no Intent, or with any other "intent" value, produces no
                    // callback.
                    if (data != null && data.hasExtra("intent") && data.getStringExtra("intent") == "manual") {
                        listener.onManuallySelectModel()
                    }
                }
            }
        }
    }

    interface ResultListener {
        fun onScanResult(qrcodeValue: QrCodeParser.QrCodeValue?)
        fun onManuallySelectModel()
    }
}
