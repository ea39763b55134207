/*
 * Pairs an identifier with a wizard state and converts the pair to and from JSON with Gson, so
 * OfflineInstallationService can store each one as a single string.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;

public class OfflineInstallation {
    public String id;
    public InstallationWizardState state;

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static OfflineInstallation fromJson(String jsonState) {
        Gson gson = new Gson();
        return gson.fromJson(jsonState, OfflineInstallation.class);
    }
}
