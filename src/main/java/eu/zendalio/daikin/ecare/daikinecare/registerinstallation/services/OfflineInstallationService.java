/*
 * Keeps installation wizard progress in persisted settings as JSON strings. One key holds the
 * wizard state currently being filled in. A second key holds a string set of saved installations,
 * each wrapped in an OfflineInstallation with a random UUID. Adding, listing and removing each
 * read the whole set, change it in memory and write it back.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;
import eu.zendalio.daikin.ecare.daikinecare.general.services.BaseSettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class OfflineInstallationService extends BaseSettingsService {

    private static final String CURRENT_INSTALLATION = "currentInstallation";
    private static final String OFFLINE_INSTALLATIONS = "offlineInstallations";

    /**
     * A null state removes the key from the default shared preferences rather than storing a
     * serialized null.
     */
    public static void updateCurrentInstallation(InstallationWizardState state) {
        if (state != null) {
            setStringValue(CURRENT_INSTALLATION, state.toJson());
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(CURRENT_INSTALLATION);
            editor.apply();
        }
    }

    public static InstallationWizardState getCurrentInstallation() {
        String jsonState = getStringValue(CURRENT_INSTALLATION);
        if (jsonState != null)
            return InstallationWizardState.fromJson(jsonState);
        else
            return null;
    }

    /**
     * The UUID keeps each JSON string distinct, so two identical wizard states still become two
     * set entries. The returned id is what removeOfflineInstallation matches on.
     */
    public static String addOfflineInstallation(InstallationWizardState state) {
        OfflineInstallation offlineInstallation = new OfflineInstallation();
        offlineInstallation.id = UUID.randomUUID().toString();
        offlineInstallation.state = state;

        Set<String> jsonStates = getStringSetValue(OFFLINE_INSTALLATIONS);
        jsonStates.add(offlineInstallation.toJson());
        setStringSetValue(OFFLINE_INSTALLATIONS, jsonStates);

        return offlineInstallation.id;
    }

    public static ArrayList<OfflineInstallation> getOfflineInstallations() {
        Set<String> serializedInstallations = getStringSetValue(OFFLINE_INSTALLATIONS);

        ArrayList<OfflineInstallation> installations = new ArrayList<>();
        for (String serializedInstallation : serializedInstallations) {
            OfflineInstallation offlineInstallation = OfflineInstallation.fromJson(serializedInstallation);
            installations.add(offlineInstallation);
        }
        return installations;
    }

    /**
     * Entries are parsed one by one until one with the given id is found. Only that first match is
     * removed, and an unknown id writes the set back unchanged. The loop stops right after the
     * removal, before the iterator advances again.
     */
    public static void removeOfflineInstallation(String id) {
        Set<String> serializedInstallations = getStringSetValue(OFFLINE_INSTALLATIONS);

        for (String serializedInstallation : serializedInstallations) {
            OfflineInstallation installation = OfflineInstallation.fromJson(serializedInstallation);
            if (installation.id.equals(id)) {
                serializedInstallations.remove(serializedInstallation);
                break;
            }
        }

        setStringSetValue(OFFLINE_INSTALLATIONS, serializedInstallations);
    }
}
