package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorBusinessPortalLink;

/**
 * The session and the collection found for the units; no collection name means no manual.
 */
public class EcareProductRangeResponse {
    public String sessionId;
    public EcareCollection collection;
    public EdoctorBusinessPortalLink[] businessPortals;
    public String cheatsheet;
}
