/*
 * Price data of a substitute part; unlike PartItemPrice it also carries a quantity, as a String.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class PartItemSubstitutePrice {
    public String partId;
    public Float price;
    public String currency;
    public String quantity;
    public Integer stock;
}
