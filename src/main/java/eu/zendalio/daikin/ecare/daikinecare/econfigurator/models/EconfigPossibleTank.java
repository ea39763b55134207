/*
 * Plain model of a tank option: model number, display title and image name.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

public class EconfigPossibleTank {
    public String modelNumber;
    public String title;
    public String imageName;
}
