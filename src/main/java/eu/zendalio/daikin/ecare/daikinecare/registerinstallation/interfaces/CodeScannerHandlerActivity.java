/*
 * Callbacks an activity implements to start code scanning or manual entry, in general or for a
 * given unit type, to remove a scanned code and to choose a product range.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitType;

public interface CodeScannerHandlerActivity {
    void startScanner();
    void startManualInput();
    void startScanner(String unitType);
    void startManualInput(StepScanUnitType unitType, int indexUnitType);
    void removeCode(QrCodeParser.QrCodeValue codeValueToRemove);
    void startChooseProductRange();
}
