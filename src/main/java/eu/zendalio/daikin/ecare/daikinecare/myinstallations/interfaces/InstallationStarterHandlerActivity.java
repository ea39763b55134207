/*
 * Callbacks the add-installation dialog calls, one for each of its two list options.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.interfaces;

public interface InstallationStarterHandlerActivity {
    void startChooseLeadForNewInstallation();
    void startNewInstallation();
}
