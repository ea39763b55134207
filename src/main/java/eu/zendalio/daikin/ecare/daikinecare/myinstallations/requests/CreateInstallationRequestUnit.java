/*
 * One entry in the create request's unit array; the panel count is held as text, not as a number.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class CreateInstallationRequestUnit {
    public String type;
    public String material;
    public String serial;
    public String numberOfPanels;
}
