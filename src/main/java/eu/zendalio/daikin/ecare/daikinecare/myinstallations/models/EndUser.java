/*
 * Plain data holder for an end user's name, contact details, company and address, with no
 * behaviour.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;

public class EndUser {
    public String name;
    public String first_name;
    public String email;
    public Address address;
    public String phone_number;
    public String company_name;
}
