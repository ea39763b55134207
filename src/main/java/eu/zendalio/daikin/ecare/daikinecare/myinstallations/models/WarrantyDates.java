/*
 * Plain data holder for the labour and parts warranty end dates.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import java.util.Date;

public class WarrantyDates {
    public Date labour;
    public Date parts;
}
