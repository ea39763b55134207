/*
 * Plain data holder for a key account project's name and address.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;

public class KeyAccountProjectDetail {
    public String name;
    public Address address;
}
