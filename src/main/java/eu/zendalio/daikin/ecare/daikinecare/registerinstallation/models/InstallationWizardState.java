/*
 * Holds all of the installation wizard's data and moves it through Android save and restore or to
 * and from JSON. newInstance gives a fresh ecareToken and an empty transient state. persistState
 * writes each non-null part as a Gson string under its field name, and fromSavedState reads those
 * same keys back. The transient state is never restored from a bundle: fromSavedState always ends
 * with a new default one. toJson and fromJson carry every field in a single string.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;

import java.util.UUID;

public class InstallationWizardState {
    public InstallationDetail leadDetail;
    public AddedUnitsData product;
    public AddedCommissioningData commissioningData;
    public Address address;
    public AddedEndUser addedEndUser;
    public AddedServicePartnerChoice servicePartner;
    public RefrigerantCharge refrigerantCharge;
    /**
     * currentPage and offlineInstallationId go through toJson, but persistState does not write
     * them and fromSavedState does not read them, so after a bundle restore they are null.
     */
    public Integer offlineInstallationId;
    public InstallationWizardPages currentPage;

    /**
     * A random UUID string made by newEcareToken; it is kept across bundle restores when it was
     * saved.
     */
    public String ecareToken;

    /**
     * Per-step editing state, rebuilt fresh after a bundle restore.
     */
    public InstallationWizardTransientState transientState;

    /**
     * Steps of the wizard, as stored in currentPage.
     */
    public enum InstallationWizardPages {
        STEP_SCAN_UNITS,
        STEP_REFRIGERANT_CHARGE,
        STEP_COMMISSIONING_DATA,
        STEP_LOCATION,
        STEP_END_USER,
        STEP_SERVICE_PARTNER
    }


    // Fills in default values for state that is not restored from a saved bundle.
    private static void initializeUnrestorableState(InstallationWizardState state){
        // Builds a complete default state and takes only its transientState. This also generates
        // and logs a fresh ecareToken.
        InstallationWizardState defaultState = InstallationWizardState.newInstance();
        if(state.transientState == null){
            state.transientState = defaultState.transientState;
        }
    }

    public static InstallationWizardState newInstance() {
        InstallationWizardState state = new InstallationWizardState();
        state.ecareToken = newEcareToken();

        state.transientState = new InstallationWizardTransientState();

        return state;
    }

    /**
     * Logs each new token at debug level under the tag "appstate".
     */
    private static String newEcareToken() {
        String result = UUID.randomUUID().toString();
        Log.d("appstate", "New ecareToken " + result);
        return result;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Gson leaves any field missing from the JSON as null, so transientState and ecareToken can be
     * null here, unlike with newInstance.
     */
    public static InstallationWizardState fromJson(String json) {
        return new Gson().fromJson(json, InstallationWizardState.class);
    }

    /**
     * The keys must match those written by persistState. A missing key leaves that field null,
     * except ecareToken, which is then newly generated. savedInstanceState must be non-null.
     */
    public static InstallationWizardState fromSavedState(Bundle savedInstanceState){
        InstallationWizardState state = new InstallationWizardState();

        Gson gson = new Gson();
        if (savedInstanceState.containsKey("leadDetail")) {
            String asString = savedInstanceState.getString("leadDetail");
            state.leadDetail = gson.fromJson(asString, InstallationDetail.class);
        }

        if (savedInstanceState.containsKey("product")) {
            String asString = savedInstanceState.getString("product");
            state.product = gson.fromJson(asString, AddedUnitsData.class);
        }

        if (savedInstanceState.containsKey("commissioningData")) {
            String asString = savedInstanceState.getString("commissioningData");
            state.commissioningData = gson.fromJson(asString, AddedCommissioningData.class);
        }

        if (savedInstanceState.containsKey("address")) {
            String asString = savedInstanceState.getString("address");
            state.address = gson.fromJson(asString, Address.class);
        }

        if (savedInstanceState.containsKey("addedEndUser")) {
            String asString = savedInstanceState.getString("addedEndUser");
            state.addedEndUser = gson.fromJson(asString, AddedEndUser.class);
        }

        if (savedInstanceState.containsKey("servicePartner")) {
            String asString = savedInstanceState.getString("servicePartner");
            state.servicePartner = gson.fromJson(asString, AddedServicePartnerChoice.class);
        }

        // The saved transient JSON is not parsed; the field stays null and is filled with defaults
        // below.
        if (savedInstanceState.containsKey("transientState")) {
            state.transientState = null;
        }


        if (savedInstanceState.containsKey("refrigerantCharge")) {
            String asString = savedInstanceState.getString("refrigerantCharge");
            state.refrigerantCharge = gson.fromJson(asString, RefrigerantCharge.class);
        }

        if (savedInstanceState.containsKey("ecareToken")) {
            state.ecareToken = savedInstanceState.getString("ecareToken");
        } else {
            state.ecareToken = newEcareToken();
        }

        // Runs last, so it sees the null transientState and replaces it with a new default.
        initializeUnrestorableState(state);

        return state;
    }

    /**
     * Null parts are skipped, so fromSavedState's containsKey checks show which parts were set.
     * Key names must match the ones fromSavedState reads; renaming a key on one side breaks the
     * restore.
     */
    public void persistState(Bundle outState) {
        Gson gson = new Gson();
        if(leadDetail != null){
            outState.putString("leadDetail", gson.toJson(leadDetail));
        }
        if(product != null){
            outState.putString("product", gson.toJson(product));
        }
        if(commissioningData != null){
            outState.putString("commissioningData", gson.toJson(commissioningData));
        }
        if(address != null){
            outState.putString("address", gson.toJson(address));
        }
        if(addedEndUser != null){
            outState.putString("addedEndUser", gson.toJson(addedEndUser));
        }
        if(servicePartner != null){
            outState.putString("servicePartner", gson.toJson(servicePartner));
        }
        if(transientState != null){
            outState.putString("transientState", gson.toJson(transientState));
        }

        if(refrigerantCharge != null){
            outState.putString("refrigerantCharge", gson.toJson(refrigerantCharge));
        }

        if(ecareToken != null){
            outState.putString("ecareToken", ecareToken);
        }
    }
}
