/*
 * Read-only view that shows a unit's total refrigerant charge to one decimal. It inflates its
 * layout at construction; set looks up the value text by id and writes the formatted total into
 * it.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.UnitTotalCharge;

public class UnitTotalChargeComponent extends ConstraintLayout {

    public UnitTotalChargeComponent(Context context) {
        super(context);
        init(context);
    }

    public UnitTotalChargeComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public UnitTotalChargeComponent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_unit_total_charge, this);
    }

    public void set(UnitTotalCharge unitTotalCharge) {
        TextView valueText = findViewById(R.id.detailValueText);
        // Rounds to one decimal using the device's default locale, so 7.06 shows as "7.1" or "7,1"
        // depending on the locale's separator.
        String chopped = String.format("%.01f", unitTotalCharge.totalCharge);
        valueText.setText(chopped);

    }
}
