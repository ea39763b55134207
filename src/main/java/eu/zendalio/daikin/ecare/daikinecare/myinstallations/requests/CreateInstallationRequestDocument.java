/*
 * Named file attached to the create request as its commissioning document; the file is carried as
 * a string.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class CreateInstallationRequestDocument {
    public String name;
    public String file;
}
