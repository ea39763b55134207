/*
 * Data holder for a professional linked to an affiliate, with contact details and a nested
 * Address.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class AffiliateProfessional {
    public String id;
    public String full_name;
    public String company_name;
    public String phone_number;
    public String language;
    public Address address;
}
