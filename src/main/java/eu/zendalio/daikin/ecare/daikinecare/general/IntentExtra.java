/*
 * Reads and writes typed values on an Intent under fixed key names, so callers do not need to know
 * the keys. Simple values go in as extras directly. Search requests, search responses and portal
 * link arrays are turned into JSON strings with Gson on the way in and parsed back on the way out.
 * Reads go through getString and getInt, which return an empty string or -1 when the intent has no
 * extras bundle.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorBusinessPortalLink;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.InstallationStepManualCodeActivity;

public class IntentExtra {

    /**
     * Some keys are public so other code can read these extras directly by name.
     */
    public static String MaterialTypeIntentKey = "materialType";
    public static String SerialNumberTypeIntentKey = "serialNumber";
    private static String SessionIdKey = "sessionId";
    private static String AvailableScopes = "scopes";
    public static String ShowSolarPanelsIntentKey = "showSolarPanels";
    private static String CollectionNameKey = "collectionName";
    private static String EcareTopicSearchRequestKey = "topicSearchRequest";
    private static String EcareTopicSearchResponseKey = "topicSearchResponse";
    private static String QrCodeManualModeKey = "qrCodeManualMode";
    private static String BusinessPortalLinks = "portalLinks";
    private static String CheatSheet = "cheatsheet";
    public static String SolarPanelCount = "solarPanelCount";

    public static void putEcareTopicSearchResponse(Intent intent, EcareTopicSearchResponse ecareTopicSearchResponse) {
        // The value is stored as JSON text rather than a Parcelable, so the type only needs to be
        // serializable by Gson.
        String json = new Gson().toJson(ecareTopicSearchResponse);
        intent.putExtra(EcareTopicSearchResponseKey, json);
    }

    public static void putEcareTopicSearchRequest(Intent intent, EcareTopicSearchRequest ecareTopicSearchRequest) {
        String json = new Gson().toJson(ecareTopicSearchRequest);
        intent.putExtra(EcareTopicSearchRequestKey, json);
    }


    public static EcareTopicSearchRequest getEcareTopicSearchRequest(Intent intent) {
        String json = IntentExtra.getString(intent, IntentExtra.EcareTopicSearchRequestKey);
        // Gson returns null both for a missing key (a null string) and for an intent without
        // extras (an empty string), so callers must handle null.
        EcareTopicSearchRequest ecareTopicSearchRequest = new Gson().fromJson(json, EcareTopicSearchRequest.class);
        return ecareTopicSearchRequest;
    }

    public static EcareTopicSearchResponse getEcareTopicSearchResponse(Intent intent) {
        String json = IntentExtra.getString(intent, IntentExtra.EcareTopicSearchResponseKey);
        EcareTopicSearchResponse ecareTopicSearchResponse = new Gson().fromJson(json, EcareTopicSearchResponse.class);
        return ecareTopicSearchResponse;
    }

    public static void putCollectionName(Intent intent, String collectionName) {
        intent.putExtra(CollectionNameKey, collectionName);
    }

    public static String getCollectionName(Intent intent) {
        // The result is null when extras exist but lack this key, and an empty string when the
        // intent has no extras at all.
        return getString(intent, CollectionNameKey);
    }

    public static void putSessionId(Intent intent, String sessionId) {
        intent.putExtra(SessionIdKey, sessionId);
    }

    public static String getSessionId(Intent intent) {
        return getString(intent, SessionIdKey);
    }

    public static void putAvailableScopes(Intent intent, String[] scopes) {
        intent.putExtra(AvailableScopes, scopes);
    }

    public static String[] getAvailableScopes(Intent intent) {
        // This reads straight from the intent, so a missing array gives null rather than an empty
        // array.
        return intent.getStringArrayExtra(AvailableScopes);
    }

    public static void putShowSolarPanels(Intent intent, Boolean showSolarPanels) {
        intent.putExtra(ShowSolarPanelsIntentKey, showSolarPanels);
    }

    public static Boolean getShowSolarPanels(Intent intent) {
        // Returns false when the key is absent.
        return intent.getBooleanExtra(ShowSolarPanelsIntentKey, false);
    }

    public static void putMaterialNumber(Intent intent, String materialNumber) {
        intent.putExtra(MaterialTypeIntentKey, materialNumber);
    }

    public static String getMaterialNumber(Intent intent) {
        return getString(intent, MaterialTypeIntentKey);
    }

    public static void putSerialNumber(Intent intent, String serialNumber) {
        intent.putExtra(SerialNumberTypeIntentKey, serialNumber);
    }

    public static String getSerialNumber(Intent intent) {
        return getString(intent, SerialNumberTypeIntentKey);
    }

    public static void putQrCodeManualMode(Intent intent, int mode) {
        // The mode is stored as an int so that getInt's default of -1 applies to it.
        intent.putExtra(QrCodeManualModeKey, mode);
    }


    public static void putBusinessPortalLinks(Intent intent, EdoctorBusinessPortalLink[] businessPortalLinks) {
        String json = new Gson().toJson(businessPortalLinks);
        intent.putExtra(BusinessPortalLinks, json);
    }

    public static void putCheatSheet(Intent intent, String cheatSheet) {
        intent.putExtra(CheatSheet, cheatSheet);
    }

    public static String getCheatSheet(Intent intent) {
        return getString(intent, CheatSheet);
    }

    public static EdoctorBusinessPortalLink[] getBusinessPortalLinks(Intent intent) {
        String json = IntentExtra.getString(intent, BusinessPortalLinks);
        // Parses the JSON array back into an array; a missing key gives null, not an empty array.
        EdoctorBusinessPortalLink[] edoctorBusinessPortalLinks = new Gson().fromJson(json, EdoctorBusinessPortalLink[].class);
        return edoctorBusinessPortalLinks;
    }

    /**
     * Falls back to NEW_INSTALLATION_MODE when the intent carries no mode.
     */
    public static int getQrCodeManualMode(Intent intent) {
        int value = IntentExtra.getInt(intent, QrCodeManualModeKey);
        // A mode explicitly stored as -1 cannot be told apart from a missing one, so it also
        // becomes the default.
        if (value == -1) {
            // Use New Installation mode by default
            value = InstallationStepManualCodeActivity.NEW_INSTALLATION_MODE;
        }
        return value;
    }


    private static String getString(Intent intent, String text) {
        // getExtras is null when nothing was ever put on the intent.
        Bundle fromBundle = intent.getExtras();
        if (fromBundle != null) {
            return fromBundle.getString(text);
        } else {
            return "";
        }
    }

    /**
     * -1 marks a missing value; getQrCodeManualMode treats it as unset.
     */
    private static int getInt(Intent intent, String text) {
        Bundle fromBundle = intent.getExtras();
        if (fromBundle != null) {
            // Bundle.getInt returns the default -1 when the key is missing, and also when the
            // stored value is not an int.
            return fromBundle.getInt(text, -1);
        } else {
            return -1;
        }
    }
}
