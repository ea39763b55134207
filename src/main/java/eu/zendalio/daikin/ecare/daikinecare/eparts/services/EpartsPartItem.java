/*
 * List entry returned by EpartsService.getParts: a part's id, number and name.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsPartItem {

    public String id;
    public String number;
    public String name;
}
