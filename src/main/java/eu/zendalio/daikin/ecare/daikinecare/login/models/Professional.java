/*
 * Data holder for a logged-in professional; User's permission checks match activities against
 * ProfessionalActivities values.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class Professional {
    public String id;
    public String email;
    public String full_name;
    public String company_name;
    public String language;
    public String[] activities;
    public Boolean isHaasEnabled;
}
