/*
 * Row view for one unit of a given type during installation registration. It shows the unit's
 * material and serial numbers and offers scan, manual entry and clear buttons, plus an info button
 * for LAN adapters. load binds a StepScanUnitType and an index into its scanned_codes, then picks
 * either a completed style or an incomplete one. Button taps are forwarded to codeScannerActivity;
 * clearing also asks it to remove a code rebuilt from the displayed text. styleAsNotComplete
 * dereferences mUnitType, so load must run before the clear button is tapped.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces.CodeScannerHandlerActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitType;

import java.util.FormatFlagsConversionMismatchException;
import java.util.UnknownFormatConversionException;

public class NewInstallationUnit extends ConstraintLayout {
    private static String TAG = "NewInstallationUnit";

    /**
     * Null until the owner assigns it. Each listener checks it, so without it scan and manual
     * entry do nothing and clear only resets the view.
     */
    public CodeScannerHandlerActivity codeScannerActivity;

    /**
     * Set by load. While it is null, scan and manual-entry taps fall back to the activity's
     * no-argument calls.
     */
    StepScanUnitType mUnitType;
    /**
     * Position of this row's code in mUnitType.scanned_codes; it is also passed along with the
     * type when manual entry starts.
     */
    int index;

    TextView textUnitTypeDescription;
    TextView textMaterialValue;
    TextView textSerialValue;
    Button buttonScanUnit;
    Button buttonManualEntry;
    ImageButton buttonClear;

    LinearLayout materialTypeContainer;
    LinearLayout serialNumberContainer;

    LinearLayout contentLinearLayout;
    ImageView scannedImageView;

    ImageButton buttonLanAdapterInfo;

    public NewInstallationUnit(Context context) {
        super(context);
        init();
    }

    public NewInstallationUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewInstallationUnit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout with this view as root, caches the child views and wires the clear, scan
     * and manual-entry buttons. buttonLanAdapterInfo gets no listener here.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_newinstallation_unit, this);

        textUnitTypeDescription = findViewById(R.id.textUnitTypeDescription);
        textMaterialValue = findViewById(R.id.textMaterialValue);
        textSerialValue = findViewById(R.id.textSerialValue);
        buttonScanUnit = findViewById(R.id.buttonScanUnit);
        scannedImageView = findViewById(R.id.scannedImageView);
        contentLinearLayout = findViewById(R.id.contentLinearLayout);
        materialTypeContainer = findViewById(R.id.materialTypeContainer);
        serialNumberContainer = findViewById(R.id.serialNumberContainer);
        buttonClear = findViewById(R.id.buttonClear);
        buttonLanAdapterInfo = findViewById(R.id.buttonLanAdapterInfo);

        buttonClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewInstallationUnit.this.codeScannerActivity != null) {
                    Log.i(TAG, "material code: " + textMaterialValue.getText().toString());
                    Log.i(TAG, "serial number: " + textSerialValue.getText().toString());

                    // The code to remove is rebuilt from the two displayed strings rather than
                    // taken from scanned_codes, so it reflects exactly what the row currently
                    // shows.
                    QrCodeParser.QrCodeValue code = QrCodeParser.defaultInstance().qrCodeFromManualInput(textMaterialValue.getText().toString(), textSerialValue.getText().toString());
                    NewInstallationUnit.this.codeScannerActivity.removeCode(code);
                }
                // The texts are emptied before styleAsNotComplete runs, because it hides both
                // containers when their text is empty and uses that emptiness to decide whether
                // the LAN adapter info button appears.
                textMaterialValue.setText("");
                textSerialValue.setText("");
                styleAsNotComplete();

            }
        });
        // The clear button gets its white border once, at construction. The manual-entry and info
        // buttons get theirs in load.
        addBorderToButton(buttonClear);


        buttonScanUnit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewInstallationUnit.this.codeScannerActivity != null) {
                    // With a bound type, the scanner is told which unit_type to expect.
                    if (mUnitType != null) {
                        codeScannerActivity.startScanner(mUnitType.unit_type);
                    } else {
                        codeScannerActivity.startScanner();
                    }
                }
            }
        });

        buttonManualEntry = findViewById(R.id.buttonManualEntry);
        buttonManualEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewInstallationUnit.this.codeScannerActivity != null) {
                    if (mUnitType != null) {
                        codeScannerActivity.startManualInput(mUnitType, index);
                    } else {
                        codeScannerActivity.startManualInput();
                    }
                }
            }
        });
    }

    /**
     * unitType and its unit_type must be non-null. The row counts as filled when scanned_codes has
     * more than index entries: with size 2, index 1 shows the second code while index 2 shows an
     * empty row. A filled row gets the completed style only if the type as a whole is valid;
     * otherwise it keeps its values but uses the incomplete style.
     */
    public void load(StepScanUnitType unitType, int index, boolean unitTypeRequired) {
        mUnitType = unitType;
        this.index = index;
        Resources resources = getResources();

        // Optional types wrap the localized name in a format resource. A translation that breaks
        // the format throws one of the caught exceptions, which is only logged, so the previous
        // description text stays in place.
        if (!unitTypeRequired) {
            try {
                textUnitTypeDescription.setText(String.format(resources.getString(R.string.unit_type_s_optional), getLocalizedUnitTypeName(unitType.unit_type)));
            } catch (FormatFlagsConversionMismatchException | UnknownFormatConversionException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        } else {
            textUnitTypeDescription.setText(getLocalizedUnitTypeName(unitType.unit_type));

        }

        // The manual-entry border set here survives only in the completed style. In the other
        // cases, styleAsNotComplete later in this method replaces it with the deselected drawable.
        addBorderToButton(buttonManualEntry);
        addBorderToButton(buttonLanAdapterInfo);
        // Hidden by default on every load; only styleAsNotComplete can show it again.
        buttonLanAdapterInfo.setVisibility(GONE);

        Log.i(TAG, "unitType.scanned_codes.size(): " + unitType.scanned_codes.size());
        if (unitType.scanned_codes.size() > index) {
            QrCodeParser.QrCodeValue scanned_code = unitType.scanned_codes.get(index);

            Log.i(TAG, "scanned_code.material_number: " + scanned_code.material_number);
            Log.i(TAG, "scanned_code.serial_number: " + scanned_code.serial_number);

            textMaterialValue.setText(scanned_code.material_number);
            textSerialValue.setText(scanned_code.serial_number);

            materialTypeContainer.setVisibility(VISIBLE);
            serialNumberContainer.setVisibility(VISIBLE);

            if (unitType.isValid()) {
                scannedImageView.setVisibility(VISIBLE);
                contentLinearLayout.setBackgroundColor(Resource.getColor(R.color.colorWhite));
                // Completed rows swap the scan button for clear and relabel manual entry as edit.
                buttonScanUnit.setVisibility(GONE);
                buttonClear.setVisibility(VISIBLE);
                buttonManualEntry.setText(R.string.edit);
            } else {
                styleAsNotComplete();
            }
        } else {
            // No code exists at this index. The texts are emptied so that styleAsNotComplete
            // treats the row as having no manual entry.
            textMaterialValue.setText("");
            textSerialValue.setText("");

            serialNumberContainer.setVisibility(GONE);
            materialTypeContainer.setVisibility(GONE);
            styleAsNotComplete();
        }
    }

    /**
     * Resets the row to its unfilled look. It only ever hides the material and serial containers,
     * and only when their text is empty; it never makes them visible.
     */
    private void styleAsNotComplete() {
        scannedImageView.setVisibility(GONE);
        contentLinearLayout.setBackgroundColor(Resource.getColor(R.color.colorBackground));
        buttonManualEntry.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sh_deselected_button_rounded_corners_2dp));
        buttonManualEntry.setText(R.string.manual_entry);
        buttonScanUnit.setVisibility(VISIBLE);
        buttonClear.setVisibility(GONE);


        // Any non-empty material or serial text counts as manual entry, and that keeps the LAN
        // adapter info button hidden.
        Boolean manual_entry_used = false;
        if (textMaterialValue.getText() == null || textMaterialValue.getText().toString().isEmpty()) {
            // there is no material code entered manually
            materialTypeContainer.setVisibility(GONE);
        } else {
            manual_entry_used = true;
        }

        if (textSerialValue.getText() == null || textSerialValue.getText().toString().isEmpty()) {
            // there is no serial number entered manually
            serialNumberContainer.setVisibility(GONE);
        } else {
            manual_entry_used = true;
        }

        // The info button appears only for a lan_adapter row whose texts are both empty. A
        // lan_adapter row holding a serial number, or an indoor row, hides it.
        if (manual_entry_used || !mUnitType.unit_type.equals("lan_adapter")) {
            buttonLanAdapterInfo.setVisibility(GONE);
        } else {
            if (mUnitType.unit_type.equals("lan_adapter")) {
                buttonLanAdapterInfo.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Builds a new white drawable for each button, with a 1 px stroke and a 2 px corner radius;
     * both values are raw pixels, not dp.
     */
    private void addBorderToButton(View button) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(Resource.getColor(R.color.colorWhite));
        shape.setStroke(1, Resource.getColor(R.color.text90Color));
        shape.setCornerRadius( 2 );
        button.setBackground(shape);
    }

    /**
     * Maps the known unit_type keys to localized strings; any other key falls back to the key
     * itself, passed through WordUtils. A null key throws NullPointerException at the switch
     * before it can reach that fallback.
     */
    private String getLocalizedUnitTypeName(String unit_type) {
        Resources resources = getResources();
        switch (unit_type) {
            case "outdoor":
                return resources.getString(R.string.unit_type_outdoor);
            case "indoor":
                return resources.getString(R.string.unit_type_indoor);
            case "gateway":
                return resources.getString(R.string.unit_type_gateway);
            case "lan_adapter":
                return resources.getString(R.string.unit_type_lan_adapter);
            case "boiler":
                return resources.getString(R.string.unit_type_boiler);
            case "tank":
                return resources.getString(R.string.unit_type_tank);
            case "solar_pump":
                return resources.getString(R.string.unit_type_solar_pump);

        }
        return WordUtils.capitalize(WordUtils.emptyOrValue(unit_type));
    }
}
