/*
 * Custom ConstraintLayout that lists an installation's units under a header row. init inflates the
 * container layout once. Each load call empties its rootLayout, adds a newly inflated header, then
 * adds one inflated row per unit showing the localized type, serial number and material code.
 * Margins are set in code: the header carries the top spacing and the last unit row the bottom
 * spacing, so the list is padded only at its outer edges. localizeType turns the raw type value
 * into display text from string resources.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;

public class InstalledUnits extends ConstraintLayout {

    /**
     * Raw type values matched against InstallationUnit.type in localizeType. Any other value gets
     * no label text.
     */
    private final static String TYPE_BOILER = "boiler";
    private final static String TYPE_GATEWAY = "gateway";
    private final static String TYPE_INDOOR = "indoor";
    private final static String TYPE_OUTDOOR = "outdoor";
    private final static String TYPE_SOLAR_PUMP = "solar_pump";
    private final static String TYPE_TANK = "tank";

    public InstalledUnits(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InstalledUnits(Context context) {
        super(context);
        init();
    }

    public InstalledUnits(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialize the view
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_installed_units, this);
    }

    /**
     * Localize the type
     *
     * @param context The context object
     * @param inputType The input type
     *
     * @return The localized type
     */
    private String localizeType (Context context, String inputType) {
        // Stays empty for a type not listed below, so that unit shows a blank type label. A null
        // inputType makes the String switch throw NullPointerException.
        String type = "";

        switch(inputType) {
            case TYPE_BOILER:
                type = context.getString(R.string.unit_type_boiler);
                break;
            case TYPE_GATEWAY:
                type = context.getString(R.string.unit_type_gateway);
                break;
            case TYPE_INDOOR:
                type = context.getString(R.string.unit_type_indoor);
                break;
            case TYPE_OUTDOOR:
                type = context.getString(R.string.unit_type_outdoor);
                break;
            case TYPE_SOLAR_PUMP:
                type = context.getString(R.string.unit_type_solar_pump);
                break;
            case TYPE_TANK:
                type = context.getString(R.string.unit_type_tank);
                break;
        }

        return type;
    }

    /**
     * Populate the installed units
     *
     * @param units The units
     */
    public void load(InstallationUnit[] units) {

        Context context = getContext();
        Resources resources = getResources();

        LinearLayout rootLayout = findViewById(R.id.rootLayout);
        // Clearing first lets load be called again without stacking duplicate rows.
        rootLayout.removeAllViews();

        // Inflated without a parent, so layout parameters from the XML root are not applied. The
        // explicit params supply width, height, weight 1 and margins instead.
        View headerLayout = LayoutInflater.from(context).inflate(R.layout.layout_installation_unit_header, null);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // getDimension returns pixels as a float, and the int casts drop the fraction. The header
        // gets side margins and top spacing but no bottom margin.
        headerLayoutParams.setMargins(
                (int) resources.getDimension(R.dimen.padding15),
                (int) resources.getDimension(R.dimen.padding20),
                (int) resources.getDimension(R.dimen.padding15),
                0);

        rootLayout.addView(headerLayout, headerLayoutParams);

        // An empty array leaves only the header. A null array throws NullPointerException at
        // units.length.
        for (int i = 0; i < units.length; i++) {
            InstallationUnit unit = units[i];

            View unitLayout = LayoutInflater.from(context).inflate(R.layout.layout_installation_unit, null);

            TextView textUnitType = unitLayout.findViewById(R.id.textUnitType);
            textUnitType.setText(localizeType(context, unit.type));

            TextView textUnitSerial = unitLayout.findViewById(R.id.textUnitSerial);
            textUnitSerial.setText(unit.serial_number);

            TextView textUnitCode = unitLayout.findViewById(R.id.textUnitCode);
            textUnitCode.setText(unit.material_code);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            // The final row adds bottom spacing to close the list. With a single unit, that one
            // row is also the last and gets this spacing.
            if (i == (units.length -1)) {
                layoutParams.setMargins(
                        (int) resources.getDimension(R.dimen.padding15),
                        0,
                        (int) resources.getDimension(R.dimen.padding15),
                        (int) resources.getDimension(R.dimen.padding20));
            } else {
                // Other rows get only start and end margins, which follow layout direction, so
                // consecutive rows sit with no vertical gap.
                layoutParams.setMarginStart((int) resources.getDimension(R.dimen.padding15));
                layoutParams.setMarginEnd((int) resources.getDimension(R.dimen.padding15));
            }

            rootLayout.addView(unitLayout, layoutParams);
        }
    }
}
