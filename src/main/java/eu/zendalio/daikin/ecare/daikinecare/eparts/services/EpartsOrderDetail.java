/*
 * One past order from EpartsService.getRecentOrder, its lines as an array and its date as raw
 * text.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsOrderDetail {
    public String id;
    public String orderReference;
    public String date;
    public EpartsOrderDetailItem[] items;
}
