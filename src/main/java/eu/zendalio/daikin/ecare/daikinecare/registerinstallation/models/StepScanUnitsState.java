/*
 * Tracks the unit-scanning step of installation registration: which product ranges are still
 * possible, which unit types are shown, and which scanned codes belong to each type. A new code
 * enters through updateStateWithNewCode, which moves product_range_state from INITIAL to SINGLE or
 * MULTIPLE_CHOOSE based on the ranges the code can belong to. selectProductRange or a lead
 * collapses MULTIPLE_CHOOSE to one range. Each time the range set changes,
 * replaceVisibleUnitsUsingRange moves every assigned code into a private bucket and rebuilds the
 * types. updateVisibleUnitsWithScannedCodes then redistributes and empties the bucket, so the
 * bucket holds codes only between those two calls.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import android.content.Context;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.helpers.QrCodeValueValidator;

import java.util.ArrayList;
import java.util.Arrays;

public class StepScanUnitsState {
    /**
     * Log tag shared by every log call in this class.
     */
    private static String TAG = "StepScanUnitsState";

    /**
     * Set only by the lead-based newInstance; isLead reports whether it is non-null.
     */
    public HeaderLeadData leadDetail;

    /**
     * INITIAL until the first accepted code, SINGLE once exactly one range remains,
     * MULTIPLE_CHOOSE while several remain.
     */
    public InstallationStepScanUnitsActivity.ProductRangeState product_range_state;
    public ProductRange current_product_range; // only set when in state: SINGLE
    private ArrayList<QrCodeParser.QrCodeValue> scanned_units_from_current_product_range; // bucket of codes not yet assigned to a visible unit type
    /**
     * In SINGLE this holds exactly one range, the same object as current_product_range.
     */
    public ArrayList<ProductRange> available_product_ranges;
    /**
     * One entry per distinct active unit type across available_product_ranges, rebuilt by
     * replaceVisibleUnitsUsingRange.
     */
    public ArrayList<StepScanUnitType> visible_unit_types;

    /**
     * The empty string makes codeHasTheExpectedNextUnitType accept any code, while
     * updateVisibleUnitsWithScannedCodes treats null or empty as "indoor" when offline.
     */
    public String next_unit_type;

    /**
     * This class only clears this list, together with visible_unit_types, whenever the ranges
     * change.
     */
    public ArrayList<StepScanUnitType> empty_units;
    /**
     * Starts an INITIAL state with every list allocated, so later methods can iterate without null
     * checks; leadDetail, current_product_range and next_unit_type stay null.
     */
    public static StepScanUnitsState newInstance() {
        StepScanUnitsState state = new StepScanUnitsState();
        state.product_range_state = InstallationStepScanUnitsActivity.ProductRangeState.INITIAL;
        state.scanned_units_from_current_product_range = new ArrayList<>();
        state.available_product_ranges = new ArrayList<>();
        state.visible_unit_types = new ArrayList<>();
        state.empty_units = new ArrayList<>();
        return state;
    }

    /**
     * Builds a SINGLE state from an existing lead: applies the lead's range first so the visible
     * types exist, then turns each stored unit into a code and distributes those codes into the
     * types.
     */
    public static StepScanUnitsState newInstance(Context context, InstallationDetail leadDetail) {
        StepScanUnitsState state = StepScanUnitsState.newInstance();
        state.product_range_state = InstallationStepScanUnitsActivity.ProductRangeState.SINGLE;
        state.leadDetail = HeaderLeadData.newInstance(context, leadDetail);

        state.applyValidProductRangeToState(leadDetail.product_range);

        for (InstallationUnit unit : leadDetail.units) {
            QrCodeParser.QrCodeValue qrCodeValue;
            // A unit with a serial is parsed as a material-plus-serial entry, and one with a null
            // or empty serial becomes a material-only code that a later scan can complete.
            if (unit.serial_number != null && !unit.serial_number.equals("")) {
                qrCodeValue = QrCodeParser.defaultInstance().qrCodeFromManualInput(unit.material_code, unit.serial_number);
            } else {
                qrCodeValue = QrCodeParser.defaultInstance().qrCodeFromMaterialCode(unit.material_code);
            }
            // Units for which the parser yields null are dropped and never appear among the
            // visible types.
            if (qrCodeValue != null) {
                state.scanned_units_from_current_product_range.add(qrCodeValue);
            }
        }

        state.updateVisibleUnitsWithScannedCodes();

        return state;
    }

    public Boolean isLead() {
        return leadDetail != null;
    }

    /**
     * Matches only when the stored code has a non-null material and serial equal to the new
     * code's, so material-only codes never count as duplicates; for example stored M with serial
     * null versus new M with serial null gives false.
     */
    public Boolean codeIsAlreadyScanned(QrCodeParser.QrCodeValue code) {
        for (StepScanUnitType scannedUnitType : visible_unit_types) {
            for (QrCodeParser.QrCodeValue scanCode : scannedUnitType.scanned_codes) {
                if (scanCode.material_number != null && scanCode.material_number.equals(code.material_number)
                        && scanCode.serial_number != null && scanCode.serial_number.equals(code.serial_number)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * INITIAL accepts any well-formed code, SINGLE also needs the material in
     * current_product_range, and MULTIPLE_CHOOSE needs it in at least one remaining range.
     */
    public Boolean codeIsValidForCurrentState(QrCodeParser.QrCodeValue code) {

        QrCodeValueValidator validator = QrCodeValueValidator.defaultInstance();
        switch (product_range_state) {
            case INITIAL:
                return validator.codeValueIsValid(code);
            case SINGLE:
                return validator.codeValueIsValid(code) && validator.materialCodePresentInProductRange(code, current_product_range);
            case MULTIPLE_CHOOSE:
                return validator.codeValueIsValid(code) && validator.materialCodePresentInAnyAvailableProductRange(code, available_product_ranges);
        }
        // Reached only for an enum constant that the switch above does not handle.
        throw new EnumConstantNotPresentException(InstallationStepScanUnitsActivity.ProductRangeState.class, product_range_state.toString());
    }

    /**
     * Returns true when next_unit_type is the empty string, when offline, or in INITIAL; otherwise
     * a unit of type next_unit_type in the remaining ranges must list the code's material.
     * Example: an outdoor unit with codes [A, B] and next type "outdoor" gives true for A and
     * false for C.
     */
    public Boolean codeHasTheExpectedNextUnitType(QrCodeParser.QrCodeValue code) {

        if ((next_unit_type != null && next_unit_type.equals("")) || !ConnectionState.currentlyOnline) {
            return true;
        }

        switch (product_range_state) {
            case INITIAL:
                return true;
            case SINGLE:
                for (ProductrangeUnit unit : current_product_range.units) {
                    if (unit.type.equals(next_unit_type) && unit.hasMaterialCode(code.material_number)) {
                        return true;
                    }
                }
                return false;
            case MULTIPLE_CHOOSE:
                for (ProductRange range : available_product_ranges) {
                    for (ProductrangeUnit unit : range.units) {
                        if (unit.type.equals(next_unit_type)) {
                            for (String materialCode : unit.material_codes) {
                                if (code.material_number.equals(materialCode)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            default:
                throw new EnumConstantNotPresentException(InstallationStepScanUnitsActivity.ProductRangeState.class, product_range_state.toString());
        }

    }

    // TODO: remove materialcodes that are not available in the resulting range(s) too
    public void removeCode(QrCodeParser.QrCodeValue scanned) {

        // Removes the first code whose material number matches and whose serial matches, with null
        // serials compared as "", so two material-only codes match; returning right after the
        // removal stops iterating the list that was just modified.
        for (StepScanUnitType scannedUnitType : visible_unit_types) {
            for (QrCodeParser.QrCodeValue code : scannedUnitType.scanned_codes) {
                String scannedSerialNumber = (scanned.serial_number != null ? scanned.serial_number : "");
                String codeSerialNumber = (code.serial_number != null ? code.serial_number : "");
                if (code.material_number.equals(scanned.material_number) && scannedSerialNumber.equals(codeSerialNumber)) {
                    Log.i(TAG, "found code, removing it");
                    scannedUnitType.scanned_codes.remove(code);
                    return;
                }
            }
        }

    }
    /**
     * possible_product_ranges lists the ranges the scanned code can belong to; returns false when
     * that list is empty or shares no range with the current state, leaving the state unchanged.
     * Example: with available {R1, R2, R3}, a code in {R2, R3, R4} narrows to {R2, R3} and stays
     * MULTIPLE_CHOOSE; a later code in {R3} switches to SINGLE on R3.
     */
    public Boolean updateStateWithNewCode(ProductRange[] possible_product_ranges, QrCodeParser.QrCodeValue code, SolarPanelCount solarPanelCount) {

        if (possible_product_ranges.length == 0) {
            Log.i(TAG, "no product ranges received");
            return false;
        }

        // Stored here and consumed by updateVisibleUnitsWithScannedCodes, which applies it to
        // "solar_pump" types and then resets it to null.
        nextSolarPanelCount = solarPanelCount;
        switch (product_range_state) {
            case INITIAL:
                Log.i(TAG, "product_range_state initial");
                if (possible_product_ranges.length > 1) {
                    available_product_ranges = new ArrayList<>(Arrays.asList(possible_product_ranges));

                    product_range_state = InstallationStepScanUnitsActivity.ProductRangeState.MULTIPLE_CHOOSE;
                    // The new code goes into the bucket before the rebuild;
                    // replaceVisibleUnitsUsingRange adds the codes already assigned, and the
                    // following update distributes all of them together.
                    scanned_units_from_current_product_range.add(code);
                    replaceVisibleUnitsUsingRange(available_product_ranges);
                    updateVisibleUnitsWithScannedCodes();
                    return true;
                } else if (possible_product_ranges.length == 1) {
                    available_product_ranges = new ArrayList<>(Arrays.asList(possible_product_ranges));

                    product_range_state = InstallationStepScanUnitsActivity.ProductRangeState.SINGLE;
                    current_product_range = possible_product_ranges[0];
                    scanned_units_from_current_product_range.add(code);
                    replaceVisibleUnitsUsingRange(available_product_ranges);
                    updateVisibleUnitsWithScannedCodes();
                    return true;
                }
                return false;
            case SINGLE:
                Log.i(TAG, "product_range_state single");
                for (ProductRange possible_product_range : possible_product_ranges) {
                    // In SINGLE the range stays the same, so the visible types are kept as they
                    // are and only the new code is distributed.
                    if (current_product_range.id.equals(possible_product_range.id)) {
                        Log.i(TAG, "product range found");
                        scanned_units_from_current_product_range.add(code);
                        updateVisibleUnitsWithScannedCodes();
                        return true;
                    }
                }
                Log.i(TAG, "product range not found");
                return false;
            case MULTIPLE_CHOOSE:
                Log.i(TAG, "product_range_state multiple");
                ArrayList<ProductRange> intersection = new ArrayList<>();
                // Ranges are compared by id, and the intersection keeps the instances from
                // possible_product_ranges.
                for (ProductRange possible_product_range : possible_product_ranges) {
                    for (ProductRange available_product_range : available_product_ranges) {
                        if (available_product_range.id.equals(possible_product_range.id)) {
                            intersection.add(possible_product_range);
                        }
                    }
                }
                // No overlap means the code fits none of the remaining ranges, so nothing is
                // recorded.
                if (intersection.size() == 0) {
                    return false;
                } else if (intersection.size() == 1) {
                    available_product_ranges = intersection;
                    product_range_state = InstallationStepScanUnitsActivity.ProductRangeState.SINGLE;
                    current_product_range = intersection.get(0);
                    scanned_units_from_current_product_range.add(code);
                    replaceVisibleUnitsUsingRange(available_product_ranges);
                    updateVisibleUnitsWithScannedCodes();
                    return true;
                } else {
                    available_product_ranges = intersection;
                    scanned_units_from_current_product_range.add(code);
                    replaceVisibleUnitsUsingRange(available_product_ranges);
                    updateVisibleUnitsWithScannedCodes();
                    return true;
                }
        }
        throw new EnumConstantNotPresentException(InstallationStepScanUnitsActivity.ProductRangeState.class, product_range_state.toString());
    }

    /**
     * Calls are ignored outside MULTIPLE_CHOOSE, so a range already fixed by a lead or by
     * narrowing is never replaced here.
     */
    public void selectProductRange(ProductRange range) {
        // only relevant if state is MULTIPLE_CHOOSE
        if (product_range_state != InstallationStepScanUnitsActivity.ProductRangeState.MULTIPLE_CHOOSE) {
            return;
        }

        applyValidProductRangeToState(range);
    }

    /**
     * Collapses the state to the single given range, rebuilds the visible types from it, and
     * redistributes the codes that were assigned before.
     */
    private void applyValidProductRangeToState(ProductRange range) {
        available_product_ranges = new ArrayList<>();
        available_product_ranges.add(range);
        product_range_state = InstallationStepScanUnitsActivity.ProductRangeState.SINGLE;
        current_product_range = available_product_ranges.get(0);
        replaceVisibleUnitsUsingRange(available_product_ranges);

        updateVisibleUnitsWithScannedCodes();
    }

    /**
     * Null unless updateStateWithNewCode has set it since the last distribution, so distributions
     * from a lead or a range selection write null into solar_pump types.
     */
    private SolarPanelCount nextSolarPanelCount;

    // NB this also copies existing scanned codes to the scanned_units_from_current_product_range bucket
    private void replaceVisibleUnitsUsingRange(ArrayList<ProductRange> new_available_product_ranges) {

        // any scanned codes should be put in the bucket
        for (StepScanUnitType visibleUnitType : visible_unit_types) {
            // Assigned codes are returned to the bucket before the types are cleared; without this
            // step the rebuild would lose every code scanned so far.
            scanned_units_from_current_product_range.addAll(visibleUnitType.scanned_codes);
        }

        visible_unit_types.clear();
        empty_units.clear();
        for (ProductRange product_range : new_available_product_ranges) {
            Log.i(TAG, "range: " + product_range.name);
            for (ProductrangeUnit unit : product_range.units) {
                Log.i(TAG, "unit: " + unit.type);
                Log.i(TAG, "maximum_number: " + unit.maximum_number);
                Log.i(TAG, "serial_and_material_required: " + unit.serial_and_material_required);
                Log.i(TAG, "active: " + unit.active );
                // Inactive units and units whose active flag is null get no visible type.
                if (Boolean.TRUE.equals(unit.active))
                {
                    Boolean existing = false;
                    // The same type from several ranges is merged into one entry: material codes
                    // are unioned without duplicates, serial is required if any range requires it,
                    // and the larger maximum wins. Example: outdoor max 1 with [A] plus outdoor
                    // max 2 with [A, B] gives one outdoor type with max 2 and [A, B].
                    for (StepScanUnitType knownUnityType : visible_unit_types) {
                        if (knownUnityType.unit_type.equals(unit.type)) {
                            existing = true;
                            // TODO: warning: this may cause two types with ultimately the same material codes
                            for (String materialCode : unit.material_codes) {
                                if (knownUnityType.possible_material_codes.indexOf(materialCode)< 0) {
                                    knownUnityType.possible_material_codes.add(materialCode);
                                }
                            }

                            if (knownUnityType.serial_and_material_required.equals(Boolean.FALSE) && unit.serial_and_material_required.equals(Boolean.TRUE)) {
                                knownUnityType.serial_and_material_required = true;
                            }

                            if (knownUnityType.maximum_number < unit.maximum_number) {
                                knownUnityType.maximum_number = unit.maximum_number;
                            }

                        }
                    }
                    if (!existing) {
                        StepScanUnitType type = new StepScanUnitType();
                        type.serial_and_material_required = unit.serial_and_material_required;
                        type.unit_type = unit.type;
                        type.maximum_number = unit.maximum_number;
                        // The material codes are copied into a new list, so later merges add to
                        // this list and not to the range's own array.
                        type.possible_material_codes = new ArrayList<>(Arrays.asList(unit.material_codes));
                        visible_unit_types.add(type);
                    }
                }
            }
        }
        Log.i(TAG, "visible_unit_types: " + visible_unit_types.size());


    }

    /**
     * Each bucket code is offered to every visible type, so one code can land in several types
     * that all accept its material; codes that no type accepts are dropped when the bucket is
     * cleared.
     */
    private void updateVisibleUnitsWithScannedCodes() {

        // when offline, a scanned code is also assigned to the unit type that is expected next
        // (defaulting to "indoor"), even if its material code is not known for that type

        String passedNextUnitType = this.next_unit_type;
        if (passedNextUnitType == null || passedNextUnitType.equals("")) {
            passedNextUnitType = "indoor";
        }

        for (QrCodeParser.QrCodeValue scannedCode : scanned_units_from_current_product_range) {
            Log.i(TAG, "scannedCode: " + scannedCode.material_number);
            for (StepScanUnitType knownUnityType : visible_unit_types) {
                Log.i(TAG, "knownUnitType: " + knownUnityType.unit_type);
                // A type accepts a code whose material it lists, or, when offline, any code if it
                // is the type expected next.
                if (knownUnityType.isMaterialCodePossible(scannedCode.material_number) || (!ConnectionState.currentlyOnline && knownUnityType.unit_type.equals(passedNextUnitType))) {
                    Log.i(TAG, "fill out scanned code: " + scannedCode.material_number);
                    Log.i(TAG, "fill out scanned code: " + scannedCode.serial_number);

                    Log.i(TAG, "knownUnityType.scanned_codes.size(): " + knownUnityType.scanned_codes.size());

                    Boolean existingMaterialCode = false;

                    // The solar panel count is overwritten each time a code lands in a solar_pump
                    // type, including with null.
                    if (knownUnityType.unit_type.equals("solar_pump")) {
                        knownUnityType.solar_panel_count = nextSolarPanelCount;
                    }

                    for (QrCodeParser.QrCodeValue code : knownUnityType.scanned_codes) {

                        // A stored code with the same material and no serial takes the new serial
                        // instead of a new entry being added. Example: a type holding M without
                        // serial becomes M/S1 after scanning M/S1, and a further scan of M/S2 is
                        // added as a second entry.
                        if (code.material_number.equals(scannedCode.material_number) && (code.serial_number == null || code.serial_number.isEmpty())) {
                            existingMaterialCode = true;
                            code.serial_number = scannedCode.serial_number;
                        }
                    }
                    if (!existingMaterialCode) {
                        knownUnityType.scanned_codes.add(scannedCode);
                    }
                }
            }
        }

        // Emptying the bucket keeps the next call from distributing the same codes again.
        scanned_units_from_current_product_range.clear();
        nextSolarPanelCount = null;
    }

    /**
     * Delegates to the type filter when next_unit_type is non-empty; otherwise returns the
     * de-duplicated material codes of every unit in the remaining ranges, inactive units included,
     * and null in INITIAL, so callers must handle null.
     */
    public ArrayList<String> getCurrentlyAvailableMaterialCodes() {

        if (next_unit_type != null && !next_unit_type.equals("")) {
            return getCurrentlyAvailableMaterialCodesFromType(next_unit_type);
        }

        ArrayList<String> available_material_codes = null;

        switch (product_range_state) {
            case SINGLE:
                available_material_codes = new ArrayList<>();
                for (ProductrangeUnit unit : current_product_range.units) {
                    for (String code : unit.material_codes) {

                        if (available_material_codes.indexOf(code) < 0)
                        {
                            available_material_codes.add(code);
                        }
                    }
                }
                break;
            case MULTIPLE_CHOOSE:
                available_material_codes = new ArrayList<>();
                for (ProductRange range : available_product_ranges) {
                    for (ProductrangeUnit unit : range.units) {
                        for (String code : unit.material_codes) {
                            if (available_material_codes.indexOf(code) < 0)
                            {
                                available_material_codes.add(code);
                            }
                        }
                    }
                }
                break;
            case INITIAL:
                break;
        }
        return available_material_codes;
    }


    /**
     * Same as the unfiltered lookup but restricted to units of unitType; returns null in INITIAL
     * and an empty list when no unit has that type.
     */
    private ArrayList<String> getCurrentlyAvailableMaterialCodesFromType(String unitType) {

        ArrayList<String> available_material_codes = null;

        switch (product_range_state) {
            case SINGLE:
                available_material_codes = new ArrayList<>();
                for (ProductrangeUnit unit : current_product_range.units) {
                    if (unit.type.equals(unitType)) {
                        for (String code : unit.material_codes) {
                            if (available_material_codes.indexOf(code) < 0)
                            {
                                available_material_codes.add(code);
                            }
                        }
                    }
                }
                break;
            case MULTIPLE_CHOOSE:
                available_material_codes = new ArrayList<>();
                for (ProductRange range : available_product_ranges) {
                    for (ProductrangeUnit unit : range.units) {
                        if (unit.type.equals(unitType)) {
                            for (String code : unit.material_codes) {

                                if (available_material_codes.indexOf(code) < 0)
                                {
                                    available_material_codes.add(code);
                                }
                            }
                        }
                    }
                }
                break;
            case INITIAL:
                break;
        }
        return available_material_codes;
    }
}
