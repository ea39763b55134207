package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * Every material code that has e-doctor content.
 */
public class EcareProductRangeMaterialCodeListResponse {
    public String[] materialCodes;
}
