/*
 * Plain holder for a nullable success flag and a nullable capability flag.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class HasCapabilityResult {

    public Boolean success;
    public Boolean has_capability;
}
