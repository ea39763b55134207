/*
 * Detail response in which, depending on the endpoint called, either installation or lead is
 * filled.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;

public class InstallationDetails {
    public InstallationDetail installation; // when calling e-care/installation/detail/{installationId}
    public InstallationDetail lead; // when calling e-care/lead/detail/{installationId}

    public String offlineEconfigPdf;

    /**
     * True only for a non-null, non-empty string. For example, "" gives false and null gives false
     * without throwing.
     */
    public boolean hasOfflineEconfigPdfAvailable() {
       return this.offlineEconfigPdf != null && !this.offlineEconfigPdf.isEmpty();
    }
}
