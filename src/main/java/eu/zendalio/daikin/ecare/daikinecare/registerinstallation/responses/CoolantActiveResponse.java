/*
 * Plain holder for one nullable Boolean telling whether a voucher is active.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class CoolantActiveResponse {

    public Boolean is_voucher_active;
}
