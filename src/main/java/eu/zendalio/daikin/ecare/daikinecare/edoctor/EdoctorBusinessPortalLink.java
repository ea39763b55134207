/*
 * Data holder for a link URL together with a material code.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

public class EdoctorBusinessPortalLink {
    public String url;
    public String materialCode;
}
