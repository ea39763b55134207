/*
 * Plain holder for a refrigerant's name and its array of data points.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models;

public class RulerRefrigerant {
    public String name;
    public RulerRefrigerantDataPoint[] points;
}
