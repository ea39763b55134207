/*
 * Describes one unit type in the scan step: its type key, its limits, the material codes it
 * accepts and the QR values scanned for it. It also decides whether the step is complete.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;

import java.util.ArrayList;

public class StepScanUnitType {

    private static String TAG = "StepScanUnitType";

    public final static String TANK = "tank";
    public final static String BOILER = "boiler";
    public final static String SOLAR_PUMP = "solar_pump";
    public final static String INDOOR = "indoor";
    public final static String OUTDOOR = "outdoor";
    public final static String GATEWAY = "gateway";
    public final static String LAN_ADAPTER = "lan_adapter";

    public String unit_type;
    public int maximum_number;
    public Boolean serial_and_material_required;
    public SolarPanelCount solar_panel_count;
    public ArrayList<String> possible_material_codes;
    public ArrayList<QrCodeParser.QrCodeValue> scanned_codes;


    /**
     * scanned_codes starts empty, so isValid and hasCodeValue can call size on it.
     */
    public StepScanUnitType(){
        scanned_codes = new ArrayList<>();
    }


    /**
     * Returns false if the flag or unit_type is null. Returns true if codes are optional and none
     * were scanned. Otherwise returns true only when the first scanned code has a serial number.
     * For example, optional codes with one scanned code lacking a serial give false.
     */
    public Boolean isValid() {
        Log.i(TAG, "isValid");

        if (serial_and_material_required == null || unit_type == null) {
            return false;
        }

        if (serial_and_material_required.equals(Boolean.FALSE)) {
            if (scanned_codes.size() == 0) {
                Log.i(TAG, "serial_and_material_required FALSE");
                return true;
            }
        }

        Log.i(TAG, "serial_and_material_required TRUE");

        if (!hasCodeValue()) {
            Log.i(TAG, "serial_and_material_required hasCodeValue FALSE");
            return false;
        }

        Log.i(TAG, "serial_and_material_required hasCodeValue TRUE");
        return true;
    }


    /**
     * possible_material_codes must be non-null; matching uses equals.
     */
    public Boolean isMaterialCodePossible(String material_number) {
        int index = possible_material_codes.indexOf(material_number);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Only the first scanned code is checked.
     */
    public Boolean hasCodeValue() {
        if (scanned_codes.size() > 0 && scanned_codes.get(0).serial_number != null) {
            return true;
        }
        return false;
    }
}
