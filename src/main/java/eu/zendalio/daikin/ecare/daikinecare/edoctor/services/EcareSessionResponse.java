package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * A page of the installer's recent e-doctor sessions, newest first.
 */
public class EcareSessionResponse {
    public EcareSession[] sessions;
}
