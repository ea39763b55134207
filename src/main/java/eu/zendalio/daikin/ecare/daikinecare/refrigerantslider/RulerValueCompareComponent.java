/*
 * Shows two value panels side by side. The left one holds the selected point's temperature, and
 * the right one holds its pressure in the observer's current right unit, with a unit picker. The
 * observer's events drive every update through one listener: refrigerant changes set titles, units
 * and selectable units; point changes set values; unit changes reformat the right value.
 * setObserver must be called before onResume or onPause.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

public class RulerValueCompareComponent extends ConstraintLayout {

    private RulerValuePartComponent leftPart;
    private RulerValuePartComponent rightPart;

    private RulerRefrigerantsObserver observer;

    public RulerValueCompareComponent(Context context) {
        super(context);
        init();
    }

    public RulerValueCompareComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerValueCompareComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    //=================================================================================
    // Public stuff
    //=================================================================================

    @SuppressWarnings("UnusedDeclaration")
    public void setObserver(RulerRefrigerantsObserver observer) {
        // Passes the observer on so that the right panel's unit dialog can act on the same shared
        // state.
        this.observer = observer;
        this.leftPart.setObserver(observer);
        this.rightPart.setObserver(observer);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onPause() {
        observer.removeListener(rulerListener);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onResume() {
        observer.addListener(rulerListener);
    }


    //=================================================================================
    // Private stuff
    //=================================================================================

    private RulerRefrigerantsObserver.RulerRefrigerantsListener rulerListener = new RulerRefrigerantsObserver.RulerRefrigerantsListener() {
        @Override
        public void pointChanged(RulerRefrigerantDataPoint point) {
            // The left value is always the Celsius temperature, while the right one uses whatever
            // right unit the observer currently holds.
            leftPart.setValue(point.getFormattedTemperatureC());
            rightPart.setValue(point.getFormattedPressure(observer.getRightUnit()));
        }

        @Override
        public void refrigerantChanged(RulerRefrigerant refrigerant) {
            // Only titles, units and the unit picker are refreshed here. The displayed values wait
            // for the next pointChanged.
            leftPart.setTitle(observer.getLeftSliderTitle(getContext()));
            leftPart.setUnit(observer.getLeftUnit());

            rightPart.setTitle(observer.getRightSliderTitle(getContext()));
            rightPart.setUnit(observer.getRightUnit());
            // A non-empty list makes the right panel show its picker icon and accept taps.
            rightPart.setSelectableUnits(observer.getSelectableUnits());
        }

        @Override
        public void unitChanged(RulerRefrigerantUnitKind unit) {
            // Re-reads the currently selected point, because a unit change carries no point, and
            // reformats its pressure.
            RulerRefrigerantDataPoint point = observer.getSelectedPoint();
            rightPart.setValue(point.getFormattedPressure(observer.getRightUnit()));
            rightPart.setUnit(unit);
        }
    };

    /**
     * Inflating first guarantees that both panel lookups find their views.
     */
    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.component_ruler_value_compare, this);
        leftPart = (RulerValuePartComponent)findViewById(R.id.leftPart);
        rightPart = (RulerValuePartComponent)findViewById(R.id.rightPart);
    }
}
