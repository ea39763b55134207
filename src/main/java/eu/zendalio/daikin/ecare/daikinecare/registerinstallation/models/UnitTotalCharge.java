/*
 * Holds one nullable Float, the total charge, as a public field.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class UnitTotalCharge {

    public Float totalCharge;
}
