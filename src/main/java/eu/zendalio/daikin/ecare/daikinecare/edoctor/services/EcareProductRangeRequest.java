package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * Looks up the manual collection of the scanned units; sessionId is null on the first call.
 */
public class EcareProductRangeRequest {
    public String sessionId;
    public EcareScannedUnit[] scannedUnits;
    public String contentResultLanguage;
    public String contentResultLanguageFallback;
}
