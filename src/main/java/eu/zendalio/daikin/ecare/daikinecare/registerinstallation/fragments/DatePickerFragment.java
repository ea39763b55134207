/*
 * Shows a date picker dialog that opens on today and blocks later dates, then forwards the chosen
 * date to an optional listener held in a public field. The fragment is itself the dialog's
 * callback, so the caller must set mListener before the user confirms a date.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * While this is null, a picked date is dropped.
     */
    public DatePickerDialog.OnDateSetListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Uses the same calendar instant as the maximum, so today is the last date that can be
        // chosen.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        
        return dialog;
    }

    /*
     |--------------------------------------------------------------------------
     | DatePickerDialog.OnDateSetListener
     |--------------------------------------------------------------------------
     */

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (mListener != null) {
            // The month is zero-based, as in Calendar, so January arrives as 0.
            mListener.onDateSet(datePicker, year, month, dayOfMonth);
        }
    }
}
