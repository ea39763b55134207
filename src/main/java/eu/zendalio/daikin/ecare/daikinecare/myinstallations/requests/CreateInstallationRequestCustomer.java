/*
 * Customer contact details nested in the create request; allowMailing is primitive, so it is
 * always serialized and defaults to false.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class CreateInstallationRequestCustomer {
    public String firstName;
    public String lastName;
    public String email;
    public String phoneNumber;
    public boolean allowMailing;
}
