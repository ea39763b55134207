/*
 * Opens the shared CodeScannerActivity to read a sensor barcode and returns the scanned text
 * through ResultListener. The owning activity calls startScanner, then forwards its
 * onActivityResult arguments to handleResult. handleResult acts only on this scanner's request
 * code with RESULT_OK and then calls didFindMacAddress. Any other result is ignored, including a
 * cancelled scan.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.services

import android.app.Activity
import android.content.Intent

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity

class HEMSensorBarcodeScannerCoordinator(listener: ResultListener) {
    interface ResultListener {
        fun didFindMacAddress(macAddress: String)
    }
    /**
     * The init block assigns this, so it is always set after construction; it is still a var and
     * can be replaced later.
     */
    lateinit var listener: ResultListener

    init {
        this.listener = listener
    }

    fun startScanner(activity: Activity) {
        val intent = Intent(activity, CodeScannerActivity::class.java)

        intent.putExtra(
            IntentKey.ScannerInfoTitle,
            activity.getString(R.string.scan_barcode_of_sensor)
        )
        intent.putExtra(
            IntentKey.ScannerNavbarTitle,
            activity.getString(R.string.scan_barcode)
        )
        // Sets the barcode format and the expected result length on the scanner through its intent
        // extras.
        intent.putExtra(IntentKey.ScannerBarcodeFormat, 1)
        intent.putExtra(IntentKey.ScannerResultLength, 16)
        // The request code must match the check in handleResult, or results are dropped.
        activity.startActivityForResult(intent, IntentCodes.HEMSensorScanBarcodeRequestCode)
        // Passing 0 and 0 turns off the enter and exit animations for the scanner launch.
        activity.overridePendingTransition(0, 0)
    }

    fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == IntentCodes.HEMSensorScanBarcodeRequestCode && resultCode == Activity.RESULT_OK) {
            // The scanner returns its text under the plain "data" extra key, not under an
            // IntentKey constant.
            val intentBundle = data?.getStringExtra("data")
            listener.didFindMacAddress(intentBundle.toString())
        }
    }
}
