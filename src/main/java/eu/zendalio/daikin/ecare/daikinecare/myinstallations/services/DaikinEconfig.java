/*
 * Declares an interface with no methods and no constants.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services;

public interface DaikinEconfig {
}
