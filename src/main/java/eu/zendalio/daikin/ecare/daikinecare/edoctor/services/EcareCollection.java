package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * The manual collection found for the session's units, with the scopes it can be searched in.
 */
public class EcareCollection {
    public String name;
    public String[] availableScopes;
}
