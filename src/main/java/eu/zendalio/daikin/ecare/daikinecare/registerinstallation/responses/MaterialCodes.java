/*
 * Plain holder for an array of material code strings, which may be null.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class MaterialCodes {

    public String[] material_codes;
}
