/*
 * Data holder for the end user entered in the wizard: names, emails, contract number, option
 * flags, and the selected account and project.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class AddedEndUser {
    public int userType;
    public String first_name;
    public String email;
    public String account_email;
    public String last_name;
    public String contract_number;
    public Boolean is_private;
    public Boolean is_haas_installation;
    public Boolean has_agreed_to_email;
    public Boolean has_changed_optin;
    public int account_index;
    public int project_index;
    public String account_id;
    public String account_name;
    public String project_id;

    /**
     * Both indexes start at -1, which no list position can equal. The Boolean flags stay null.
     */
    public AddedEndUser(){
        userType = 0;
        account_index = -1;
        project_index = -1;
    }
}
