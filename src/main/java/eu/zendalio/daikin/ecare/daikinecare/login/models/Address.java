/*
 * Holds a postal address as plain public fields; hasBox is true only when box is non-null and
 * non-empty.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class Address {
    public String box;
    public String city;
    public String country;
    public String number;
    public String postal_code;
    public String province;
    public String street;

    public Boolean hasBox() {
        return (box != null) && (!box.equals(""));
    }
}
