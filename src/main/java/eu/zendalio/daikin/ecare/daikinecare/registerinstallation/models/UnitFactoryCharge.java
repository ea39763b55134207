/*
 * Pairs a unit type and its scanned code with a nullable Float factory charge.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;

public class UnitFactoryCharge {

    public String unitType;
    public QrCodeParser.QrCodeValue scannedUnit;
    public Float factoryCharge;
}
