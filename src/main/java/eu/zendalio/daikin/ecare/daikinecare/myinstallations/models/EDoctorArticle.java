/*
 * Plain data holder pairing an article reference with when it was saved.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import java.util.Date;

public class EDoctorArticle {
    public String reference;
    public Date date_saved;
}
