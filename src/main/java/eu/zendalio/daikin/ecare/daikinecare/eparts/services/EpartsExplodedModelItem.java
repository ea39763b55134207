/*
 * Holds one model's detail as returned by EpartsService.getModelDetail.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsExplodedModelItem {
    public String id;
    public String number;
    public String illustrations;
    public Boolean incomplete;
}
