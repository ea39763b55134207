/*
 * One unit within an installation, with checks for whether its serial number and material code are
 * filled in. Solar pumps also need a panel count.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.SolarPanelCount;

public class InstallationUnit {
    public String serial_number;
    public String type;
    public String material_code;
    public SolarPanelCount solar_panel_count;

    /**
     * type must be non-null. For "solar_pump" a panel count is also needed: a solar pump with both
     * codes but no count is not filled.
     */
    public boolean isFilled() {
        if (type.equals("solar_pump")) {
            return hasMaterialCode() && hasSerialCode() && solar_panel_count != null;
        }
        return hasMaterialCode() && hasSerialCode();
    }

    public boolean isSolarPump() {
        if (type.equals("solar_pump")) {
            return true;
        }
        return false;
    }

    /**
     * Here and in hasSerialCode, null and "" are both treated as missing.
     */
    public boolean hasMaterialCode() {
        return this.material_code != null && !this.material_code.isEmpty();
    }

    public boolean hasSerialCode() {
        return this.serial_number != null && !this.serial_number.isEmpty();
    }
}
