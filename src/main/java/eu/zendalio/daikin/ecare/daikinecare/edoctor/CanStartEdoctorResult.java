/*
 * Holds the result of checking whether eDoctor can start: a success flag, a denial reason and an
 * optional message, each set by one of three static factories.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class CanStartEdoctorResult {

    public Boolean success;
    public EdoctorStartDenniedReason reason;
    public String errorMessage;

    /**
     * No message is set on success, so errorMessage stays null.
     */
    public static CanStartEdoctorResult Success() {
        var result = new CanStartEdoctorResult();
        result.success = true;
        result.reason = EdoctorStartDenniedReason.NONE;
        return result;
    }

    /**
     * Needs a Context only to resolve the localized message, which is fixed when the result is
     * created.
     */
    public static CanStartEdoctorResult NoScannedUnits(Context context) {
        var result = new CanStartEdoctorResult();
        result.success = false;
        result.reason = EdoctorStartDenniedReason.VALIDATION;
        result.errorMessage = context.getString(R.string.edoctor_error_scan_atleast_one_unit);
        return result;
    }

    /**
     * Leaves errorMessage null, so callers must react to the reason alone.
     */
    public static CanStartEdoctorResult NoManualFound() {
        var result = new CanStartEdoctorResult();
        result.success = false;
        result.reason = EdoctorStartDenniedReason.NO_MANUAL_FOUND;
        return result;
    }
}
