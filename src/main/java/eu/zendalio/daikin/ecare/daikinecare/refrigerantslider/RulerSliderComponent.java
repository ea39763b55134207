/*
 * Hosts a scroll view that holds the tick ruler, next to a panel that compares values, and ties
 * both to one shared RulerRefrigerantsObserver. setObserver must run before onResume or onPause,
 * because both reach the observer through this view or its children. From then on, each scroll
 * change passes the scroll offset to the segment component. That component picks the closest ruler
 * step and reports it to the observer. When the refrigerant changes, the view's own listener
 * scrolls to the step whose value is exactly 10.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

public class RulerSliderComponent extends ConstraintLayout {

    private static String TAG = "RulerSlider";

    private ScrollView scrollView;
    private RulerSliderSegmentComponent segmentComponent;
    private RulerValueCompareComponent valueCompareComponent;

    /**
     * Shared with both children. It stays null until setObserver is called, so the lifecycle
     * methods depend on that call having happened.
     */
    private RulerRefrigerantsObserver observer;

    public RulerSliderComponent(Context context) {
        super(context);
        init(context);
    }

    public RulerSliderComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RulerSliderComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    //=================================================================================
    // Public stuff
    //=================================================================================

    @SuppressWarnings("UnusedDeclaration")
    public void onPause() {
        // Each child removes its own listener from the observer here.
        valueCompareComponent.onPause();
        segmentComponent.onPause();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onResume() {
        valueCompareComponent.onResume();
        segmentComponent.onResume();
        // Registers this view's listener as well as the children's, so that a refrigerant change
        // can reposition the scroll view.
        observer.addListener(rulerListener);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setObserver(RulerRefrigerantsObserver observer) {
        this.observer = observer;
        segmentComponent.setObserver(observer);
        valueCompareComponent.setObserver(observer);

        // The segment component uses half of this height as its top and bottom padding. The value
        // is truncated to an int on the way in.
        segmentComponent.setViewableHeight((int)calculateScrollViewHeight());
        // Runs on every scroll change in the view tree. It turns the vertical scroll offset into
        // the segment's coordinates, and the segment then pushes the nearest step index to the
        // observer.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                float scrollPx = CanvasDpHelper.convertToPixels(scrollY);
                segmentComponent.selectClosestPoint(scrollPx);
            }
        });
    }


    //=================================================================================
    // Private stuff
    //=================================================================================

    private RulerRefrigerantsObserver.RulerRefrigerantsListener rulerListener = new RulerRefrigerantsObserver.RulerRefrigerantsListener() {
        @Override
        public void pointChanged(RulerRefrigerantDataPoint point) {

        }

        @Override
        public void refrigerantChanged(RulerRefrigerant refrigerant) {
            // The scroll is posted on a Handler for the current thread 100 ms later rather than
            // done inline. It therefore runs only after the dispatch of the current change event
            // has returned.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Looks up the index of the step exactly equal to 10f and converts that offset
                    // back. If no step equals 10, the index equals the step count, so the scroll
                    // lands at the end. With steps starting at -10 in steps of 1, value 10 sits at
                    // index 20, giving an offset of 20 * 8 = 160 before conversion.
                    int newScrollPosition = (int) CanvasDpHelper.convertToDp(segmentComponent.getScrollPositionForValue(10f));
                    Log.i(TAG, "newScrollPosition: " + newScrollPosition);
                    scrollView.scrollTo(0, newScrollPosition);
                }
            }, 100);
        }

        @Override
        public void unitChanged(RulerRefrigerantUnitKind unit) {

        }
    };

    /**
     * Inflates the layout into this view first, so the three findViewById lookups succeed and the
     * fields are set once the constructor returns.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.component_ruler_slider, this);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        segmentComponent = (RulerSliderSegmentComponent)findViewById(R.id.rulerSliderSegmentComponent);
        valueCompareComponent = (RulerValueCompareComponent)findViewById(R.id.valueCompareComponent);
    }

    /**
     * Returns 0 when no WindowManager is available. Otherwise it subtracts three amounts from the
     * converted display height: the theme's action bar height, a fixed 100 for the component and
     * 40 of bottom space. A converted height of 800 with a 56 action bar gives 800 - 56 - 100 - 40
     * = 604.
     */
    private float calculateScrollViewHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;

        float componentSize = 100f;
        float actionBarSize = getActionBarHeight();
        float bottomAdditionalSpace = 40f;
        float top = CanvasDpHelper.convertToPixels(deviceHeight) - actionBarSize - componentSize - bottomAdditionalSpace;
        return top;
    }

    private float getActionBarHeight() {
        // Reads the theme's actionBarSize attribute. If the theme does not define it, getDimension
        // falls back to the default of 0.
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // Truncated to an int before the conversion, so fractional sizes are dropped.
        int actionBarSize = (int)styledAttributes.getDimension(0, 0);
        return CanvasDpHelper.convertToPixels(actionBarSize);
    }
}
