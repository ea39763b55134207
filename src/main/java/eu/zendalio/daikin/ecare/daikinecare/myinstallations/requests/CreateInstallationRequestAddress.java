/*
 * Postal address nested in the create request; every part, including house number and box, is held
 * as text.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class CreateInstallationRequestAddress {
    public String country;
    public String city;
    public String postalCode;
    public String street;
    public String number;
    public String box;
}
