/*
 * Service partner options; ServicePartnerState starts at NONE.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public enum ServicePartnerChoice {
    NONE,
    SELF,
    OTHER
}
