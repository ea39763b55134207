/*
 * Single callback that passes a new field charge as a nullable Float.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces;

public interface RefrigerantEditDelegate {
    void didUpdateAdditionalCharge(Float fieldCharge);
}
