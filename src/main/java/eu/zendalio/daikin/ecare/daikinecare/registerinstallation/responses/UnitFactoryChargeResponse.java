/*
 * Holds a nullable success flag and factory charge, returned by MaterialCodeService.factoryCharge.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class UnitFactoryChargeResponse {

    public Boolean success;
    public Float factory_charge;
}
