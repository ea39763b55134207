/*
 * Holds a created installation's id and a nullable HEMS flag, and the publisher broadcasts both.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class RegisteredInstallation {

    public String installation_id;
    public Boolean hems_enabled;
}
