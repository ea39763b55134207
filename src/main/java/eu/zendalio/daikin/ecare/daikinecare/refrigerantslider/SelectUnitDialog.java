/*
 * Shows a one-time dialog with one radio button for each unit the observer offers, and pre-checks
 * the button whose value equals the observer's selected unit. Tapping a button checks it. Half a
 * second later the button's id goes to observer.selectUnit, and the dialog held in alertDialog is
 * dismissed.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

public class SelectUnitDialog {

    /**
     * Assigned in show before the dialog appears, because the delayed click handler reads it to
     * dismiss the dialog.
     */
    private AlertDialog alertDialog;

    public void show(final Context context, final RulerRefrigerantsObserver observer) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_select_unit, null);
        alertDialogBuilder.setView(dialogView);

        RadioGroup r = dialogView.findViewById(R.id.radioGroup);

        int i=0;
        for(RulerRefrigerantUnitKind unit: observer.getSelectableUnits()) {
            RadioButton radioButton = new RadioButton(context);
            // The id is the unit's position in getSelectableUnits, and that position is what
            // selectUnit receives. For example, the third unit gets id 2.
            radioButton.setId(i);
            radioButton.setText(unit.getTranslation(context));
            // Matches on numeric codes. For example, KPA is checked only when the selected unit's
            // value is 3.
            radioButton.setChecked(unit.getValue()==observer.getSelectedUnit().getValue());
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    RadioButton rb = (RadioButton)v;
                    rb.setChecked(true);

                    // Waiting 500 ms lets the newly checked button be drawn before the dialog
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            observer.selectUnit(v.getId());
                            alertDialog.dismiss();
                        }
                    }, 500);
                }
            });
            r.addView(radioButton);
            i++;
        }

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }




}
