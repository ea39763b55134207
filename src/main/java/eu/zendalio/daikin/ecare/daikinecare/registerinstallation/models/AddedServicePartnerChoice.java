/*
 * Data holder for the service partner choice; self_service starts null and the index starts at 0.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class AddedServicePartnerChoice {
    public Boolean self_service;
    public String affiliate_professional_id;
    public String affiliate_professional_company_name;
    public int affiliate_professional_index;
}
