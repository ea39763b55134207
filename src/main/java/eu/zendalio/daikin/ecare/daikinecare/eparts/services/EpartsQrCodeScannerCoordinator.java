/*
 * Starts the code scanner screen for an installation unit and turns its result into ResultListener
 * callbacks. startScanner launches CodeScannerActivity with a caption for its manual-selection
 * button under IntentCodes.ScanEpartsUnitRequestCode. The owning Activity must forward its
 * onActivityResult arguments to handleResult, which either parses a scanned code with QrCodeParser
 * and reports it, or reports a manual-selection request.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import android.app.Activity;
import android.content.Intent;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;

import java.util.Objects;

public class EpartsQrCodeScannerCoordinator {

    private static String TAG ="EpartsQrCodeScannerCoordinator";

    public interface ResultListener {
        void onScanResult(QrCodeParser.QrCodeValue result);

        void onManuallySelectModel();
    }

    /**
     * Held for the coordinator's lifetime and called from handleResult on the thread that delivers
     * the activity result.
     */
    private ResultListener listener;

    public EpartsQrCodeScannerCoordinator(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The request code must match the value checked in handleResult, or results are dropped.
     */
    public void startScanner(Activity activity) {
        Intent myIntent = new Intent(activity, CodeScannerActivity.class);

        myIntent.putExtra(IntentKey.SubmitButtonCaption,activity.getString(R.string.EpartsManuallySelectModel));
        activity.startActivityForResult(myIntent, IntentCodes.ScanEpartsUnitRequestCode);
        // Passing 0 for both disables the enter and exit animations, so the scanner appears
        // without a transition.
        activity.overridePendingTransition(0, 0);
    }

    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // handle result of the code scanner
        if (requestCode == IntentCodes.ScanEpartsUnitRequestCode) {
            // RESULT_OK means a code was scanned; RESULT_CANCELED with "manual" under the "intent"
            // extra means the manual-selection button was pressed; every other outcome, and any
            // other request code, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text arrives in the "data" extra and is converted into a QrCodeValue
                // before the listener sees it.
                String scannedQrCode = data.getStringExtra("data");
                QrCodeParser.QrCodeValue qrCodeValue = QrCodeParser.defaultInstance().qrCodeUrlToInstallationUnit(scannedQrCode);

                listener.onScanResult(qrCodeValue);

            } else if (resultCode == Activity.RESULT_CANCELED
                    && data != null
                    && data.hasExtra("intent")
            ) {
                //Manual input
                if (Objects.equals(data.getStringExtra("intent"), "manual")) {
                    listener.onManuallySelectModel();
                }
            }
        }
    }
}
