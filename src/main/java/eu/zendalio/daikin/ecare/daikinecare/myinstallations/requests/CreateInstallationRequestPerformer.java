/*
 * Pairs a professional id with a performer value; the create request uses it for both commissioner
 * and servicing.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class CreateInstallationRequestPerformer {
    public String professionalId;
    public String performer;
}
