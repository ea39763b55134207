/*
 * One order line: part name, part number and a boxed quantity that may be null.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsOrderDetailItem {
    public String partName;
    public String partNumber;
    public Integer quantity;
}
