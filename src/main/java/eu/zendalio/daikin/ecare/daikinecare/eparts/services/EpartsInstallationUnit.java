/*
 * Public-field holder for an installation unit's id, serial number, type and material code.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsInstallationUnit {
    public String installationId;
    public String serialNumber;
    public String type;
    public String materialCode;
}
