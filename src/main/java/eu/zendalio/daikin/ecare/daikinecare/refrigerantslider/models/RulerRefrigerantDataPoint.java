/*
 * Holds one temperature with its pressure in bar and in kPa, and formats these as text for
 * display.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models;

import java.util.Locale;

public class RulerRefrigerantDataPoint {
    public Float temperatureC;
    public Float pressureBar;
    public Float pressurekPa;

    public String getFormattedTemperatureC() {
        // Uses Float's own text, not a locale format. For example, 21.5 gives "21.5".
        return String.format("%s",temperatureC);
    }

    public String getFormattedPressure(RulerRefrigerantUnitKind kind) {
        switch (kind) {
            case BAR:
                return formatValue(pressureBar);
            case KPA:
                return formatValue(pressurekPa);
            // UNSPECIFIED and CELSIUS have no pressure field here, so they give an empty string.
            default:
                return "";
        }
    }

    /**
     * Formats to one decimal place and shows null as "--". For example, 1.96 gives "2.0".
     */
    private String formatValue(Float value) {
        if(value==null) {
            return "--";
        } else
            // Uses the device locale's decimal separator
            return String.format(Locale.getDefault(), "%.1f", value);
    }
}
