/*
 * String values that User compares against Professional.activities to decide installation
 * permissions.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class ProfessionalActivities {
    public static String commissioning = "commissioning";
    public static String maintenance = "maintenance";
    public static String installation = "installation";
}
