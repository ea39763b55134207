/*
 * Holds one nullable Float, the additional charge, as a public field.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class UnitAdditionalCharge {

    public Float additionalCharge;
}
