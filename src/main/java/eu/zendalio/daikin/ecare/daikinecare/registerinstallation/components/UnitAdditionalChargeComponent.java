/*
 * Editable field for a unit's additional refrigerant charge that reports changes to a
 * RefrigerantEditDelegate once typing pauses. set fills the EditText from the model and attaches a
 * watcher. Each text change goes through dispatchUpdatedValue, which parses the text and restarts
 * a 500 ms timer. The delegate callback runs on the Timer's background thread, not on the UI
 * thread.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces.RefrigerantEditDelegate;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.UnitAdditionalCharge;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UnitAdditionalChargeComponent extends ConstraintLayout {

    private static String TAG = "UnitAdditionalCharge";

    public UnitAdditionalChargeComponent(Context context) {
        super(context);
        init(context);
    }

    public UnitAdditionalChargeComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public UnitAdditionalChargeComponent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_unit_additional_charge, this);
    }

    /**
     * Shared across calls. Each dispatch replaces it, so only the most recent pending value ever
     * fires.
     */
    Timer typeTimer = new Timer();

    public void dispatchUpdatedValue(String updatedValue, RefrigerantEditDelegate delegate) {

        // Text that is empty or not a plain number, such as "" or "1,5", falls back to 0 before it
        // is dispatched.
        float updatedFloat = Float.parseFloat("0");
        try {
            updatedFloat = Float.parseFloat(updatedValue);
        } catch (NumberFormatException nfe) {
            // invalid values are interpreted as 0
        }

        // Effectively final copy, required so the anonymous TimerTask can capture it.
        float finalFloatValue = updatedFloat;

        // Cancelling discards the previous pending task. A cancelled Timer cannot schedule again,
        // which is why a new one is created below.
        try {
            typeTimer.cancel();
        } catch (IllegalStateException e) { }
        typeTimer.purge();
        typeTimer = null;

        // only the last value typed within 500 ms is passed on to the delegate
        typeTimer = new Timer();
        // Typing "1", "2", "." and "5" quickly schedules four tasks but cancels three, so the
        // delegate receives 12.5 once, 500 ms after the last key.
        typeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                delegate.didUpdateAdditionalCharge(finalFloatValue);
            }
        }, 500);
    }


    /**
     * The initial text is written before the watcher is attached, so it does not cause a dispatch.
     * Each call adds another watcher to the same EditText.
     */
    public void set(UnitAdditionalCharge unitAdditionalCharge, RefrigerantEditDelegate delegate) {
        EditText editTextView = findViewById(R.id.editText);

        // NaN shows an empty field. Locale.ROOT keeps a dot as the separator so the text parses
        // back with Float.parseFloat; for example 2.46 is shown as "2.5".
        if (!unitAdditionalCharge.additionalCharge.isNaN()) {
            // show the value with a single decimal
            String chopped = String.format(Locale.ROOT, "%.01f", unitAdditionalCharge.additionalCharge);
            editTextView.setText(chopped);
        } else {
            editTextView.setText("");
        }

        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is dispatched, including clearing the field, which reaches the
                // delegate as 0.
                String updatedValue = editTextView.getEditableText().toString();
                dispatchUpdatedValue(updatedValue, delegate);
            }
        });
    }
}
