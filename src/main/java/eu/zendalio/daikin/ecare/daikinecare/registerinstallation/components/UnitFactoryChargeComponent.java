/*
 * Read-only view showing one unit's factory refrigerant charge with its unit type label, material
 * number and serial number. set looks up each child view by id on every call and fills it from a
 * UnitFactoryCharge, so it can be called more than once to rebind.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.UnitFactoryCharge;

public class UnitFactoryChargeComponent extends ConstraintLayout {

    public UnitFactoryChargeComponent(Context context) {
        super(context);
        init(context);
    }

    public UnitFactoryChargeComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public UnitFactoryChargeComponent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_unit_factory_charge, this);
    }

    /**
     * The charge object and its scannedUnit must be non-null, because their fields are read
     * without checks.
     */
    public void set(UnitFactoryCharge unitFactoryCharge) {
        TextView valueText = findViewById(R.id.detailValueText);
        // Rounds to one decimal in the default locale, so 3.25 shows as "3.3" or "3,3" depending
        // on the device.
        String chopped = String.format("%.01f", unitFactoryCharge.factoryCharge);
        valueText.setText(chopped);

        TextView unitTypeTextView = findViewById(R.id.unitTypeTextView);
        unitTypeTextView.setText(unitFactoryCharge.unitType);
        TextView typeValueTextView = findViewById(R.id.typeValueTextView);
        typeValueTextView.setText(unitFactoryCharge.scannedUnit.material_number);
        TextView serialNumberValueTextView = findViewById(R.id.serialNumberValueTextView);
        serialNumberValueTextView.setText(unitFactoryCharge.scannedUnit.serial_number);
    }

}
