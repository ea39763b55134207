package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * A unit of the session, as scanned or typed.
 */
public class EcareScannedUnit {
    public String materialCode;
    public String serialNumber;
    public String type;
    public boolean valid;
}
