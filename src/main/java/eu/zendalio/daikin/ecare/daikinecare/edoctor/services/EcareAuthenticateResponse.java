package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * The bearer token of a successful e-care login.
 */
public class EcareAuthenticateResponse {
    public String token;
}
