/*
 * Plain holder for an array of refrigerants, with no logic of its own.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models;

public class RulerRefrigerantStorageContainer {
    public RulerRefrigerant[] refrigerants;
}
