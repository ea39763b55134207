/*
 * State of the service partner step: the current choice, starting at NONE, and a selected
 * professional id, starting at 0.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class ServicePartnerState {

    public ServicePartnerChoice currentChoice;

    public int selectedProfessionalId;

    public ServicePartnerState() {
        currentChoice = ServicePartnerChoice.NONE;
    }

    public static ServicePartnerState newInstance() {
        return new ServicePartnerState();
    }
}
