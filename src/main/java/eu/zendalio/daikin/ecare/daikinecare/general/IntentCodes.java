/*
 * Collects integer codes and string values as shared constants. The numbers are compared by value,
 * and the strings serve as literal keys or status text, so changing one changes what both the
 * writer and the reader see.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

public class IntentCodes {

    public static final int ScanNewInstallationRequestCode = 8001;
    /**
     * Three-digit values such as 801 and 802 are kept apart from the four-digit request codes.
     */
    public static final int ScanNewInstallationCode = 801;
    public static final int ScanFromLeadCode = 802;
    public static final int SelectProjectLocationRequestCode = 8002;
    public static final int SetEndUserRequestCode = 8003;
    public static final int SetServicePartnerRequestCode = 8004;
    public static final int SetComissioningRequestCode = 8005;
    public static final int SetInstallationCodeManuallyRequestCode = 8006;
    public final static int ScanUnitsRequestCode = 8007;
    public final static int NewInstallationRequestCode = 8008;
    public final static int UpdatedSettings = 8009;
    public final static int SelectTankModel = 8009;


    public final static int HEMSensorScanBarcodeRequestCode = 9001;

    public static final int ScanEpartsUnitRequestCode = 9000;
    public static final int CommissionInstallationRequestCode = 9100;

    /**
     * These are plain text values; any code that matches on a literal instead of these constants
     * stops matching if a value is changed.
     */
    public static final String IntentCancel = "cancel";
    public static final String IntentError = "error";
    public static final String IntentSuccess = "success";
    public static final String IntentStatus = "status";
    public static final String IntentRecapStatus = "recapStatus";
    public static final String IntentServicePartnerName = "data-servicepartner";
    public static final String IntentExtraReasonName = "Reason";

    // HEMS
    public static final String IntentHemsEnabled = "hems_enabled";

    public static final String IntentSuccessNoAccess = "success-noaccess";
    public static final String IntentData = "data";

    // Material number entered manually
    public static final String IntentContinueWithManualInput = "manual";


}
