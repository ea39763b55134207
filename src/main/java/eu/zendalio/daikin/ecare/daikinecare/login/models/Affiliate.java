/*
 * Plain data holder for an affiliate's name and three nullable Boolean display and restriction
 * flags.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class Affiliate {
    public static String TAG = "Affiliate";

    public String name;
    public Boolean show_rotex_logo;
    public Boolean show_daikin_logo;
    public Boolean has_competences_and_applications_restrictions;
}
