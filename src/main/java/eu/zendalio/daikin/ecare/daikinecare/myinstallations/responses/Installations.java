/*
 * Wrapper for the installation list response; the array may be null, and the list callback checks
 * for that before iterating.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;

public class Installations {
    public Installation[] installations;
}
