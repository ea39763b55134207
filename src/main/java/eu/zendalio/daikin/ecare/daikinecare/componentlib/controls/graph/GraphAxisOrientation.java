/*
 * Axis orientation; each constant carries a fixed integer, 0 for horizontal and 1 for vertical,
 * returned by getValue.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public enum GraphAxisOrientation
{
    HORIZONTAL(0),
    VERTICAL(1);

    private int value;

    GraphAxisOrientation(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
