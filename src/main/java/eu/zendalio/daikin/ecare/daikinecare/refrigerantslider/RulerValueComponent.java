/*
 * Outer wrapper that inflates a layout containing the ruler slider and forwards the observer and
 * the pause and resume calls to it. The slider field is looked up only inside setObserver.
 * setObserver must therefore run before onPause or onResume, which dereference that field.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class RulerValueComponent extends ConstraintLayout {

    /**
     * Stays null until setObserver is called. It is not looked up during construction.
     */
    private RulerSliderComponent sliderComponent;

    private RulerRefrigerantsObserver observer;

    public RulerValueComponent(Context context) {
        super(context);
        init(context);
    }

    public RulerValueComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RulerValueComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    //=================================================================================
    // Public stuff
    //=================================================================================

    @SuppressWarnings("UnusedDeclaration")
    public void onPause() {
        this.sliderComponent.onPause();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onResume() {
        this.sliderComponent.onResume();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setObserver(RulerRefrigerantsObserver observer) {
        this.observer = observer;
        // The lookup succeeds because init has already inflated the layout that holds this id.
        this.sliderComponent = (RulerSliderComponent)findViewById(R.id.rulerSliderComponent);
        this.sliderComponent.setObserver(observer);
    }


    //=================================================================================
    // Private stuff
    //=================================================================================

    private void init(Context context) {
        // Inflates the content into this view. Children are reached only later, through
        // findViewById.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.component_ruler_value, this);
    }
}
