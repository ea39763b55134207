/*
 * Wraps a solar panel count; fromCount stores the given int as it is, with no range check.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class SolarPanelCount {
    public static SolarPanelCount fromCount(int solarPanelsPresent) {
        SolarPanelCount result = new SolarPanelCount();
        result.solarPanelCount = solarPanelsPresent;
        return result;
    }

    public int solarPanelCount;

}
