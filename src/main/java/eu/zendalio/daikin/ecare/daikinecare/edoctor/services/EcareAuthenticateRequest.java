package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * Body of the e-care login: the app key and, when stored, the user's credentials.
 */
public class EcareAuthenticateRequest {
    public String appKey;
    public String username;
    public String password;
}
