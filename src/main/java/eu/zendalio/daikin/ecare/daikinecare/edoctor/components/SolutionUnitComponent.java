/*
 * Shows one scanned unit. set stores the EcareScannedUnit, writes its type, material code and
 * serial number into text views, swaps the scan button row for the edit button row, and shows a
 * check icon when the unit is valid. Edit and clear taps go to listeners the caller supplies.
 * getScannedUnit returns the unit last passed to set, or null before any call.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareScannedUnit;

public class SolutionUnitComponent extends RelativeLayout {
    private ImageButton clearButton;
    private Button editButton;
    private EcareScannedUnit scannedUnit;
    private TextView typeValueTextView;
    private TextView serialNumberValueTextView;
    private TextView unitTypeTextView;
    private LinearLayout scanButtonsLinearLayout;
    private LinearLayout editButtonsLinearLayout;
    private ImageView validImageView;

    public SolutionUnitComponent(Context context) {
        super(context);
        init();
    }

    /**
     * unitTypeTextView changes only for a non-empty type; otherwise it keeps the text from the
     * layout or from an earlier set. Nothing here shows the scan row again or hides the edit row,
     * so after the first set the component stays in edit mode.
     */
    public void set(EcareScannedUnit unit){
        this.scannedUnit = unit;

        if(unit.type != null && !unit.type.isEmpty()) {
            this.unitTypeTextView.setText(unit.type);
        }

        this.typeValueTextView.setText(unit.materialCode);
        this.serialNumberValueTextView.setText(unit.serialNumber);

        this.scanButtonsLinearLayout.setVisibility(GONE);
        this.editButtonsLinearLayout.setVisibility(VISIBLE);

        if(unit.valid){
            this.validImageView.setVisibility(VISIBLE);
        }else{
            this.validImageView.setVisibility(GONE);
        }


    }

    public void setEditButtonOnClickListener(OnClickListener listener) {
        this.editButton.setOnClickListener(listener);
    }

    public void setClearButtonOnClickListener(OnClickListener listener) {
        this.clearButton.setOnClickListener(listener);
    }

    public EcareScannedUnit getScannedUnit(){
        return this.scannedUnit;
    }

    /**
     * Both the edit button and the clear ImageButton lose their layout background to the bordered
     * one from addBorderToButton.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_solution_unit, this);

        this.unitTypeTextView = this.findViewById(R.id.unitTypeTextView);
        this.typeValueTextView = this.findViewById(R.id.typeValueTextView);
        this.serialNumberValueTextView = this.findViewById(R.id.serialNumberValueTextView);

        this.scanButtonsLinearLayout = this.findViewById(R.id.scanButtonsLinearLayout);
        this.editButtonsLinearLayout = this.findViewById(R.id.editButtonsLinearLayout);

        this.validImageView = this.findViewById(R.id.validImageView);

        this.editButton = this.findViewById(R.id.editButton);
        this.clearButton = this.findViewById(R.id.clearButton);

        this.addBorderToButton(editButton);
        this.addBorderToButton(clearButton);
    }

    /**
     * Builds the same white, 1 pixel, text90Color bordered background that ScanAdditionalComponent
     * uses. It is built anew for each button, so each view owns its own drawable.
     */
    private void addBorderToButton(View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Resource.getColor(R.color.colorWhite));
        background.setStroke(1, Resource.getColor(R.color.text90Color));
        background.setCornerRadius(2f);

        view.setBackground(background );
    }

}
