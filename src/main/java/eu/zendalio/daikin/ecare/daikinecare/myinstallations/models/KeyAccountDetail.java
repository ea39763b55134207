/*
 * Plain data holder for a key account's identity, contact details, company and address, with no
 * behaviour.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;

public class KeyAccountDetail {
    public String id;
    public String name;
    public String email;
    public String phone;
    public String company;
    public Address address;
}
