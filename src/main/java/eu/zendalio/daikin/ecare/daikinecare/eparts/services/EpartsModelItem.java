/*
 * Model list entry returned by EpartsService.getModels; the no-argument constructor leaves all
 * three fields null, the other sets them all.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsModelItem {
    public String id;
    public String number;
    public String range;

    public EpartsModelItem() {
    }

    public EpartsModelItem(String id, String number, String range) {
        this.id = id;
        this.number = number;
        this.range = range;
    }
}
