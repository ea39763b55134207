/*
 * Substitute named for a priced part, with its number, name and price data.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class PartItemSubstitute {
    public String number;
    public String name;
    public PartItemSubstitutePrice part;
}
