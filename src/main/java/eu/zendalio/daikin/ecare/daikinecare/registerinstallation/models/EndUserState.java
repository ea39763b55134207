/*
 * Editable form state for the end user step of the wizard.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class EndUserState {
    public int userType;
    public String privateFirstName;
    public String privateLastName;
    public String accountEmailAddress;
    public String privateEmailAddress;
    public String contractNumber;
    public boolean optIn;
    public boolean changedOptIn;
    public boolean isHaasInstallation;

    public int accountIndex;
    public int projectIndex;

    /**
     * Starts with userType 1, with both opt-in flags and isHaasInstallation false, and with -1 for
     * both indexes. AddedEndUser starts userType at 0 instead.
     */
    public EndUserState(){
        optIn = false;
        changedOptIn = false;
        userType = 1;
        isHaasInstallation = false;
        accountIndex = -1;
        projectIndex = -1;
    }

    public static EndUserState newInstance() {
        return new EndUserState();
    }
}
