/*
 * Plain data holder for an installation's customer contact details and address, with no behaviour.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;

public class Customer {
    public String name;
    public String email;
    public String phone;
    public String first_name;
    public Address address;
}
