/*
 * Shows the name of the refrigerant currently picked on the ruler and updates the label whenever
 * the shared observer reports a refrigerant change. The host must call setObserver before
 * onResume, because onResume and onPause add and remove the listener on that observer. Pairing the
 * two calls keeps the label from receiving updates while the screen is paused.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.RegularFontTextView;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

public class ChooseRefrigerantComponent extends ConstraintLayout {
    private RulerRefrigerantsObserver observer;

    private RegularFontTextView selectedRefrigerantTextView;

    public ChooseRefrigerantComponent(Context context) {
        super(context);
        init(context);
    }

    public ChooseRefrigerantComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseRefrigerantComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only refrigerant changes matter to this view; point and unit events are received and
     * ignored.
     */
    private RulerRefrigerantsObserver.RulerRefrigerantsListener rulerListener = new RulerRefrigerantsObserver.RulerRefrigerantsListener() {
        @Override public void refrigerantChanged(RulerRefrigerant nextRefrigerant) {
            selectedRefrigerantTextView.setText(nextRefrigerant.name);
        }

        public void pointChanged(RulerRefrigerantDataPoint dataPoint) {}
        public void unitChanged(RulerRefrigerantUnitKind unit) { }
    };

    /**
     * A refrigerant chosen before this call is not replayed to the listener, so the label only
     * shows a choice made while subscribed.
     */
    public void onResume() {
        observer.addListener(rulerListener);
    }

    public void onPause() {
        observer.removeListener(rulerListener);
    }

    public void setObserver(RulerRefrigerantsObserver rulerObserver) {
        this.observer = rulerObserver;
    }

    /**
     * Inflates the layout into this view and caches the label that the listener writes to; every
     * constructor runs it.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_choose_refrigerant, this);
        selectedRefrigerantTextView = findViewById(R.id.selectedRefrigerantTextView);
    }
}
