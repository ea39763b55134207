package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareScannedUnit;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.util.ArrayList;

/**
 * Provides all functionality to create, perform and validate required data for an eDoctor Session.
 */
public class EdoctorSessionManager {
    private ArrayList<EcareScannedUnit> scannedUnits;

    //Response
    private String sessionId;
    private String collectionName;
    private String[] availableScopes;
    public EdoctorBusinessPortalLink[] businessPortals;
    public String cheatSheet;
    private String noManualsPlaceholderText;

    public EdoctorSessionManager() {
        scannedUnits = new ArrayList<>();
    }

    /**
     * Handles the response received by the EcareProductRange-service
     * @param ecareProductRangeResponse the raw data from the response
     */
    public void handleEcareProductRangeResponse(EcareProductRangeResponse ecareProductRangeResponse ) {
        // Both fields are reset before reading so that a response without a collection leaves no
        // collection name or scopes from an earlier response; an empty name counts as "no manual
        // found".
        collectionName = "";
        availableScopes = null;
        if (ecareProductRangeResponse.collection != null) {
            collectionName = ecareProductRangeResponse.collection.name;
            availableScopes = ecareProductRangeResponse.collection.availableScopes;
        }
        sessionId = ecareProductRangeResponse.sessionId;
        businessPortals = ecareProductRangeResponse.businessPortals;
        cheatSheet = ecareProductRangeResponse.cheatsheet;
    }

    public String getSubtitle(){
        // Falls back to the placeholder set through setNoManualsPlaceholderText, which is null
        // until that setter is called.
        return (hasCollectionName()? collectionName : noManualsPlaceholderText);
    }

    /**
     * The icon follows the same rule as the subtitle: a non-empty collection name selects the
     * "found" icon.
     */
    public Drawable getImage(Context context) {
        return (hasCollectionName() ?
                    AppCompatResources.getDrawable(context, R.drawable.ic_ico_manual_found) :
                    AppCompatResources.getDrawable(context, R.drawable.ic_ico_manual_not_found));
    }

    public void setNoManualsPlaceholderText(String noManualsPlaceholderText){
        this.noManualsPlaceholderText = noManualsPlaceholderText;
    }

    /**
     * Generates a request for the EcareProductRange-service from the sessions data
     * @return the raw data for the request
     */
    public EcareProductRangeRequest getEcareProductRangeRequest() {
        EcareProductRangeRequest result = new EcareProductRangeRequest();
        result.sessionId = sessionId;
        // The units are copied into a new array in scan order, so the request is not affected by
        // later changes to the list.
        result.scannedUnits = scannedUnits.toArray(new EcareScannedUnit[scannedUnits.size()]);
        result.contentResultLanguage = SettingsService.getLanguage();
        result.contentResultLanguageFallback = SettingsService.getFallbackLanguage();
        return result;
    }


    /**
     * The scope argument is not placed in the request; only the material codes, the value and the
     * two language settings are sent.
     */
    public EcareRecapErrorRequest getEcareRecapErrorRequest(String scope,String value){
        String[] listMaterialCodes=getMaterialCodesFromUnits(scannedUnits);
        EcareRecapErrorRequest result=new EcareRecapErrorRequest(listMaterialCodes,SettingsService.getLanguage(),value,SettingsService.getFallbackLanguage());
        return result;
    }

    /**
     * Keeps one entry per unit in list order, including duplicates and null material codes.
     */
    private String[] getMaterialCodesFromUnits(ArrayList<EcareScannedUnit> scannedUnits){
        ArrayList<String>listStrings=new ArrayList<String>();
        for (EcareScannedUnit scann:scannedUnits ) {
            listStrings.add(scann.materialCode);
        }
        String[] array = listStrings
                .toArray(new String[listStrings.size()]);

        return array;
    }

    /**
     * Adds the information of the scanned unit to the session.
     * @param code the scanned code of the unit
     */
    public void addScannedUnitFrom(QrCodeParser.QrCodeValue code) {
        // A null code is ignored, so no unit with empty fields is added; duplicates are not
        // checked and are added again.
        if (code == null) return;
        EcareScannedUnit unit = new EcareScannedUnit();
        unit.materialCode = code.material_number;
        unit.serialNumber = code.serial_number;
        scannedUnits.add(unit);
    }

    /**
     * Returns the live list, so callers that change it change the session too.
     */
    public ArrayList<EcareScannedUnit> getScannedUnits() {
        return scannedUnits;
    }

    public void remove(EcareScannedUnit item) {
        scannedUnits.remove(item);
    }

    /**
     * Only the first unit whose material and serial number both match is removed. Returning right
     * after the removal is needed because removing while the for-each loop continues would throw
     * ConcurrentModificationException. A unit with a null material or serial number throws
     * NullPointerException here.
     */
    public void remove(QrCodeParser.QrCodeValue code) {
        for (EcareScannedUnit scannedUnit : scannedUnits) {
            if (scannedUnit.materialCode.equals(code.material_number) && scannedUnit.serialNumber.equals(code.serial_number)) {
                scannedUnits.remove(scannedUnit);
                return;
            }
        }
    }

    //Scopes
    /**
     * Returns the arguments that are needed to search the collection and create scopes.
     * @return the arguments needed to start a new search.
     */
    public EdoctorSearchRootArgs getSearchRootParams() {
        // The first argument is the subtitle, so the search root gets the placeholder text instead
        // of a collection name when none was found.
        return new EdoctorSearchRootArgs(getSubtitle(),
                                            sessionId,
                                            businessPortals,
                                            cheatSheet,
                                            availableScopes);
    }

    /**
     * Used to check if a manual collection was found for the session.
     * @return true if a non-empty collection name is set, otherwise false.
     */
    private boolean hasCollectionName() {
        return collectionName != null && !collectionName.equals("");
    }

    /**
     * Missing units are checked before the collection name, so an empty session reports the
     * validation error even if no manual was found either.
     */
    public CanStartEdoctorResult canStartEdoctor(Context context) {
        if (scannedUnits.isEmpty()) {
            return CanStartEdoctorResult.NoScannedUnits(context);
        }
        if (!hasCollectionName()) {
            return CanStartEdoctorResult.NoManualFound();
        }
        return CanStartEdoctorResult.Success();
    }
}
