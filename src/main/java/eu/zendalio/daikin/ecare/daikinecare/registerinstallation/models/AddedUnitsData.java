/*
 * Data holder for the chosen product range's id, name and image string, plus its installation
 * units.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;

public class AddedUnitsData {
    public String product_range_id;
    public String product_range_name;
    public String product_range_image;
    public InstallationUnit[] units;
}
