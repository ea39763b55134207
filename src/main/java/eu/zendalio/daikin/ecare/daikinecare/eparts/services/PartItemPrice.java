/*
 * Price of one part from getPartPrice: amount, currency, stock count and a substitute part.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class PartItemPrice {
    public String partId;
    public Float price;
    public String currency;
    public Integer stock;
    public PartItemSubstitute substitute;
}
