/*
 * Detail of one part from getPartDetail or getPartDetailForModel; every value is a String,
 * quantity included, and modelRanges lists the part's ranges as an array.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

public class EpartsPartDetail {
    public String modelNumber;

    public String id;
    public String name;
    public String partNumber;
    public String wiringSymbol;
    public String drawingNumber;
    public String specification;
    public String denv;
    public String quantity;
    public String number;
    public String index;

    public String[] modelRanges;
}
