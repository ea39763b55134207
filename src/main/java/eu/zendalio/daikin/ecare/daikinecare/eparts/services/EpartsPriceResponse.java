/*
 * Body returned by getPartPrice: success flag, status text and one PartItemPrice per part.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsPriceResponse {
    public Boolean success;
    public String status;

    //Part specific
    public PartItemPrice parts[];
}
