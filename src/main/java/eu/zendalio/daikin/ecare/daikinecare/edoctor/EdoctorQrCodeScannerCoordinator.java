/*
 * Drives unit entry for eDoctor. It launches the code scanner or the manual-code screen, receives
 * their results through handleResult, parses each value into a QR code value and reports it to a
 * listener. startEdit stores the unit being replaced, so the next result is reported as an edit of
 * that unit instead of a new one. The stored value is cleared once reported or when the manual
 * screen is cancelled. The owning activity must forward its onActivityResult calls to
 * handleResult.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.InstallationStepManualCodeActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;

import java.util.Objects;

public class EdoctorQrCodeScannerCoordinator {
    private ResultListener listener;
    /**
     * Non-null only between startEdit and the next manual result; it decides whether a result
     * counts as an edit or a new unit.
     */
    private QrCodeParser.QrCodeValue valueBeingEdited;

    public EdoctorQrCodeScannerCoordinator(ResultListener listener) {
        this.valueBeingEdited = null;
        this.listener = listener;
    }

    public void startScanner(Activity context) {
        Intent i = new Intent(context, CodeScannerActivity.class);
        i.putExtra(IntentKey.SubmitButtonCaption, context.getString(R.string.manually_enter_material_code));
        // handleResult checks for this same request code 8001, so the two values must stay equal.
        context.startActivityForResult(i,  8001);
    }

    public void handleResult(Activity context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case  8001:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns the scanned URL in the data extra, which is then parsed
                    // into a unit.
                    String qrCodeUrl = data.getStringExtra("data");
                    handleNewQrCode(qrCodeUrl);
                } else if (resultCode == Activity.RESULT_CANCELED){

                    // A cancel carrying intent=manual means the user picked manual entry from the
                    // scanner, so the manual screen opens in its place.
                    if (data != null
                        && data.hasExtra("intent")
                        && Objects.equals(data.getStringExtra("intent"), "manual")) {
                        this.startManualInput(context);
                    }
                }
                break;
            // This is expected to be the request code used by startForEdoctor; it must match or
            // manual results are ignored.
            case IntentCodes.SetInstallationCodeManuallyRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    String jsonData = data.getStringExtra("data");

                    Gson json = new Gson();
                    // The manual screen returns JSON. Gson yields null for a null or empty string,
                    // and in that case an empty value is passed on.
                    InstallationStepManualCodeActivity.InstallationStepManualCodeScanResult modelResult = json.fromJson(jsonData, InstallationStepManualCodeActivity.InstallationStepManualCodeScanResult.class);

                    if (modelResult != null) {
                        handleNewQrCode(modelResult.newValue);
                    } else {
                        handleNewQrCode("");
                    }
                } else {
                    // A cancelled edit leaves the unit as it was.
                    this.valueBeingEdited = null;
                }
                break;
        }
    }

    public void startManualInput(Activity context) {
        // Opens the manual screen with empty material-code and serial-number fields.
        startManualInput(context, "", "");
    }

    public void startEdit(Activity context, String materialCode, String serialNumber) {
        // The original unit is rebuilt from the given codes before the screen opens, so it can be
        // passed as the previous unit when the edited value returns.
        this.valueBeingEdited = new QrCodeParser().qrCodeFromManualInput(materialCode, serialNumber);

        startManualInput(context, materialCode, serialNumber);
    }

    public void startManualInput(Activity context, String materialCode, String serialNumber) {
        InstallationStepManualCodeActivity.startForEdoctor(context, materialCode, serialNumber);
    }

    private void handleNewQrCode(String qrCodeUrl) {
        QrCodeParser qrCodeParser = QrCodeParser.defaultInstance();
        QrCodeParser.QrCodeValue newInstallationUnit = qrCodeParser.qrCodeUrlToInstallationUnit(qrCodeUrl);
        handleNewQrCode(newInstallationUnit);
    }

    private void handleNewQrCode(QrCodeParser.QrCodeValue qrCodeValue) {
        // With no listener the result is dropped, and a pending edit stays stored for the next
        // result.
        if (this.listener != null) {
            if (this.valueBeingEdited != null) {
                listener.onHandleEditUnit(qrCodeValue, this.valueBeingEdited);
                // Cleared after reporting so that the following result counts as a new unit.
                this.valueBeingEdited = null;
            } else {
                listener.onHandleNewUnit(qrCodeValue);
            }
        }
    }

    /**
     * Receives parsed units; onHandleEditUnit also gets the unit rebuilt at startEdit.
     */
    public interface ResultListener {
        void onHandleNewUnit(QrCodeParser.QrCodeValue newInstallationUnit);
        void onHandleEditUnit(QrCodeParser.QrCodeValue newInstallationUnit, QrCodeParser.QrCodeValue previousInstallationUnit);
    }

}
