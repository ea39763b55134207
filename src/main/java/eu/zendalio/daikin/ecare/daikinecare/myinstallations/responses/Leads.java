/*
 * Wrapper for the lead list response; the offline and empty results are a new Leads whose array
 * stays null.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;

public class Leads {
    public Installation[] leads;
}
