/*
 * One labelled value panel, holding a title, a value, a unit name and an optional unit picker
 * icon. The setters write straight into the inflated text views. Tapping the unit area opens a
 * SelectUnitDialog with the shared observer, but only after a non-empty unit list has been
 * supplied.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.RegularFontTextView;
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.SemiBoldFontTextView;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

import java.util.ArrayList;

public class RulerValuePartComponent extends ConstraintLayout {

    private RegularFontTextView metricTextView;
    private SemiBoldFontTextView valueTextView;
    private SemiBoldFontTextView unitTextView;
    private ImageView selectUnitImage;
    private ConstraintLayout unitConstraintLayout;

    private SelectUnitDialog selectUnitDialog;

    /**
     * Stays null until setSelectableUnits is called. The click handler checks for that.
     */
    private ArrayList<RulerRefrigerantUnitKind> selectableUnits;

    private RulerRefrigerantsObserver observer;

    public RulerValuePartComponent(Context context) {
        super(context);
        init(context);
    }

    public RulerValuePartComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RulerValuePartComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    //=================================================================================
    // Public stuff
    //=================================================================================

    @SuppressWarnings("UnusedDeclaration")
    public void setObserver(RulerRefrigerantsObserver observer) {
        this.observer = observer;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setTitle(String title) {
        metricTextView.setText(title);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setValue(String value) {
        valueTextView.setText(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setUnit(RulerRefrigerantUnitKind unit) {
        // The visible unit text comes from the unit's own translation for this context.
        unitTextView.setText(unit.getTranslation(getContext()));
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSelectableUnits(ArrayList<RulerRefrigerantUnitKind> units) {
        // A non-empty list reveals the picker icon. An empty list leaves the icon's visibility
        // unchanged, but still disables the click through the size check.
        if (units.size() > 0) {
            selectUnitImage.setVisibility(VISIBLE);
        }
        selectableUnits = units;
    }


    //=================================================================================
    // Private stuff
    //=================================================================================

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.component_ruler_value_part, this);
        // One dialog is created per panel and reused for every tap.
        selectUnitDialog = new SelectUnitDialog();
        metricTextView = (RegularFontTextView)findViewById(R.id.metricTextView);
        valueTextView = (SemiBoldFontTextView)findViewById(R.id.valueTextView);
        unitTextView = (SemiBoldFontTextView)findViewById(R.id.unitTextView);
        selectUnitImage = (ImageView)findViewById(R.id.selectUnitImage);
        unitConstraintLayout = (ConstraintLayout)findViewById(R.id.unitConstraintLayout);

        // The whole unit area, not only the icon, responds to taps.
        unitConstraintLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers both the state before setSelectableUnits has been called and an empty
                // unit list.
                if (selectableUnits != null && selectableUnits.size() > 0) {
                    selectUnitDialog.show(getContext(), observer);
                }
            }
        });
    }
}
