/*
 * Plain holder for an array of product name strings, which may be null.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses;

public class ProductNames {

    public String[] product_names;

}
