/*
 * Holds a user name, password and external token as public fields.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsLogin {
    public String userName;
    public String password;
    public String externalToken;
}
