/*
 * Plain holder pairing a nullable success flag with an array of error strings.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class CreateErrors {

    public Boolean success;
    public String[] errors;
}
