/*
 * Draws two mirrored tick rulers on either side of the centre line, one tick per data point of the
 * current refrigerant. Ticks are spaced 8 units apart after a top margin. The step list is rebuilt
 * on each refrigerantChanged event. onMeasure sizes the view to twice the margin plus one spacing
 * per step. selectClosestPoint maps a scroll offset back to a step index and hands it to the
 * observer. Major ticks, whose rounded value is a multiple of 10, get labels whose content depends
 * on the observer's left and right units. The observer must be set before onResume, onPause or any
 * draw that has steps.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.TypefaceUtil;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerant;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantDataPoint;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantUnitKind;

import java.util.ArrayList;
import java.util.Locale;

public class RulerSliderSegmentComponent extends View {

    private static String TAG = "RulerSliderSegment";
    /**
     * Gap on each side of the centre line. The left ruler ends 2 units left of centre and the
     * right ruler starts 2 units right of it.
     */
    private static int RULER_SPLIT_WIDTH = 2;

    private RulerRefrigerantsObserver observer;
    /**
     * Temperatures in the order of refrigerant.points. An index into this list is also the data
     * point index used with observer.getPoint and setSelectedPoint.
     */
    private ArrayList<Float> leftSteps;
    /**
     * leftMin and leftMax are updated on every refrigerantChanged call without being reset. They
     * therefore hold the extremes over all refrigerants loaded so far.
     */
    private Float leftMin = Float.MAX_VALUE;
    private Float leftMax = Float.MIN_VALUE;
    private Paint leftPaint;
    private Paint rightPaint;
    /**
     * Set to half of viewableHeight, so a step at index i is drawn at topBottomMargin + i * 8.
     */
    private float topBottomMargin = 0; // spacing between top of view and first ruler step
    private float viewableHeight = 0;

    public RulerSliderSegmentComponent(Context context) {
        super(context);
        init();
    }

    public RulerSliderSegmentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerSliderSegmentComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    //=================================================================================
    // Public stuff
    //=================================================================================

    @SuppressWarnings("UnusedDeclaration")
    public void onPause() {
        observer.removeListener(rulerListener);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onResume() {
        observer.addListener(rulerListener);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setObserver(RulerRefrigerantsObserver observer) {
        this.observer = observer;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setViewableHeight(int viewableHeight) {
        this.viewableHeight = viewableHeight;
        // A viewable height of 600 gives a margin of 300 above the first step and below the last.
        // onMeasure counts the margin twice.
        this.topBottomMargin = viewableHeight / 2f;
        // This only schedules a redraw. The new margin also feeds onMeasure the next time the view
        // is measured.
        invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    public float getScrollPositionForValue(Float value) {
        // Linear search that uses Float.equals, so only an exact match stops it. A missing value
        // leaves index equal to leftSteps.size().
        int index = 0;
        for (Float item : this.leftSteps) {
            if (item.equals(value)) {
                break;
            }
            index++;
        }
        // Index 3 gives 3 * 8 = 24 in ruler units.
        float calculatedScrollPosition = index * (float)RulerSegmentSpacing.NORMAL;
        Log.i(TAG, "calculatedScrollPosition: " + calculatedScrollPosition);
        return calculatedScrollPosition;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void selectClosestPoint(float newScrollPosition) {
        Log.i(TAG, "newScrollPosition: " + newScrollPosition);
        // Shifts the scroll offset into the same space as the tick positions, margin + i * 8. An
        // offset of 0 therefore lines up with step 0.
        float scrollPosition = topBottomMargin + newScrollPosition;

        // Any position beyond one spacing past the last step selects the last index. With a margin
        // of 300 and 50 steps, the limit is 300 + 400 = 700.
        float scrollLimit = topBottomMargin + leftSteps.size() * RulerSegmentSpacing.NORMAL;
        if (scrollPosition > scrollLimit) {
            observer.setSelectedPoint(leftSteps.size() - 1);
            return;
        }

        // Finds the interval between steps i and i + 1 that contains the position. A position
        // below the first step matches no interval, and nothing is selected.
        for (int i = 0; i < leftSteps.size(); i++) {
            float previousPosition = topBottomMargin + i * RulerSegmentSpacing.NORMAL;
            float nextPosition = topBottomMargin + (i + 1) * RulerSegmentSpacing.NORMAL;
            // Exact float equality selects step i directly. Only positions strictly inside an
            // interval go on to the distance comparison.
            if (scrollPosition == previousPosition) {
                observer.setSelectedPoint(i);
                return;
            } else if (scrollPosition > previousPosition && scrollPosition < nextPosition) {
                float distancePrevious = Math.abs(previousPosition - scrollPosition);
                float distanceNext = nextPosition - scrollPosition;
                // A tie goes to the next step. With a margin of 300 and an offset of 13, the
                // position is 313, which lies between 308 (i = 1) and 316. The distances are 5 and
                // 3, so index 2 is selected.
                if (distancePrevious < distanceNext) {
                    // point previous item
                    observer.setSelectedPoint(i);
                    return;
                } else {
                    // point next item
                    observer.setSelectedPoint(Math.min(i + 1, leftSteps.size() - 1));
                    return;
                }
            }
        }
    }


    //=================================================================================
    // Private stuff
    //=================================================================================

    private RulerRefrigerantsObserver.RulerRefrigerantsListener rulerListener = new RulerRefrigerantsObserver.RulerRefrigerantsListener() {
        @Override
        public void refrigerantChanged(RulerRefrigerant refrigerant) {
            // Replaces the step list on each new refrigerant, so indices always follow the new
            // refrigerant's points.
            leftSteps = new ArrayList<>();
            for (RulerRefrigerantDataPoint item : refrigerant.points) {
                if (item.temperatureC < leftMin) {
                    leftMin = item.temperatureC;
                }
                if (item.temperatureC > leftMax) {
                    leftMax = item.temperatureC;
                }
                leftSteps.add(item.temperatureC);
            }
            invalidate();
        }

        @Override
        public void pointChanged(RulerRefrigerantDataPoint point) {
        }

        @Override
        public void unitChanged(RulerRefrigerantUnitKind unit) {
            // The step positions stay the same; only the labels drawn through the observer's units
            // change, so a redraw is enough.
            invalidate();
        }
    };

    /**
     * Both paints get the same text size and typeface, and differ only in colour. leftSteps starts
     * empty, so onMeasure and onDraw work with zero steps before any refrigerant arrives.
     */
    private void init() {
        this.leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.leftPaint.setColor(getResources().getColor(R.color.colorRefrigerantBlueColor));
        this.leftPaint.setTextSize(CanvasDpHelper.convertToDp(18));
        this.leftPaint.setTypeface(TypefaceUtil.getSemiboldFont());
        this.rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rightPaint.setColor(getResources().getColor(R.color.colorRefrigerantPurpleColor));
        this.rightPaint.setTextSize(CanvasDpHelper.convertToDp(18));
        this.rightPaint.setTypeface(TypefaceUtil.getSemiboldFont());
        // An empty list makes both rulers draw nothing, and the measured height is just twice the
        // margin.
        this.leftSteps = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both rulers iterate leftSteps, so they always have the same number of ticks at the same
        // heights.
        plotLeftRuler(canvas);
        plotRightRuler(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A margin of 300 with 50 steps gives 600 + 50 * 8 = 1000 before conversion.
        float top = topBottomMargin * 2;
        float bottom = leftSteps.size() * RulerSegmentSpacing.NORMAL;
        float height = top + bottom;
        int heightDP = (int)CanvasDpHelper.convertToDp(height);
        setMeasuredDimension(widthMeasureSpec, heightDP);
    }


    private void plotLeftRuler(Canvas canvas) {
        // Centre of the converted view width. The left ruler's ticks end at the centre minus
        // RULER_SPLIT_WIDTH.
        float canvasWidthPx = CanvasDpHelper.convertToPixels(getWidth());
        float centerPoint = canvasWidthPx / 2f;
        float align = centerPoint - RULER_SPLIT_WIDTH;
        int index = 0;
        int position;
        for (Float item: leftSteps){
            float lineWidth;
            float lineHeight;
            // A step is a major tick when its rounded value is a multiple of 10. 19.6 rounds to 20
            // and counts as major. -10.4 rounds to -10, and -10 % 10 is 0, so it counts as major
            // too.
            if(Math.round(item) % 10 == 0) {
                position = index;
                lineWidth = RulerLineWidth.NORMAL;
                lineHeight = RulerLineDrawHeight.NORMAL;
            } else {
                position = index; // position unchanged
                lineWidth = RulerLineWidth.SMALL;
                lineHeight = RulerLineDrawHeight.SMALL;
            }

            // With a margin of 300, the step at index 5 is drawn at y = 300 + 5 * 8 = 340.
            float positionY = topBottomMargin + (position * RulerSegmentSpacing.NORMAL);
            float x1 = align - lineWidth;
            float y1 = positionY;
            float x2 = align;
            float y2 = positionY + lineHeight;
            // The rectangle runs leftward from align by lineWidth and downward by lineHeight. All
            // four corners are converted before drawing.
            canvas.drawRect(
                    CanvasDpHelper.convertToDp(x1),
                    CanvasDpHelper.convertToDp(y1),
                    CanvasDpHelper.convertToDp(x2),
                    CanvasDpHelper.convertToDp(y2),
                    this.leftPaint);

            if(Math.round(item) % 10 == 0) {
                // Only major ticks get a label. It uses the data point at the same index and the
                // observer's left unit, and is anchored at the tick's outer end.
                addUnitPlotLabel(canvas, observer.getLeftUnit(), RulerPlotPosition.LEFT, observer.getPoint(position), align - lineWidth, positionY);
            }
            index++;
        }
    }

    private void plotRightRuler(Canvas canvas) {
        float canvasWidthPx = CanvasDpHelper.convertToPixels(getWidth());
        float centerPoint = canvasWidthPx / 2f;
        // Mirror of the left ruler: ticks start at the centre plus RULER_SPLIT_WIDTH and extend
        // rightward.
        float align = centerPoint + RULER_SPLIT_WIDTH;
        int index = 0;
        int position;
        for (Float item: leftSteps){
            float lineWidth;
            float lineHeight;
            if(Math.round(item) % 10 == 0) {
                position = index;
                lineWidth = RulerLineWidth.NORMAL;
                lineHeight = RulerLineDrawHeight.NORMAL;
            } else {
                position = index; // position unchanged
                lineWidth = RulerLineWidth.SMALL;
                lineHeight = RulerLineDrawHeight.SMALL;
            }

            float positionY = topBottomMargin + (position * RulerSegmentSpacing.NORMAL);
            float x1 = align;
            float y1 = positionY;
            float x2 = align + lineWidth;
            float y2 = positionY + lineHeight;
            canvas.drawRect(
                    CanvasDpHelper.convertToDp(x1),
                    CanvasDpHelper.convertToDp(y1),
                    CanvasDpHelper.convertToDp(x2),
                    CanvasDpHelper.convertToDp(y2),
                    this.rightPaint);

            if(Math.round(item) % 10 == 0) {
                // The right label uses the observer's right unit, so switching units changes only
                // these labels.
                addUnitPlotLabel(canvas, observer.getRightUnit(), RulerPlotPosition.RIGHT, observer.getPoint(position), align + lineWidth, positionY);
            }
            index++;
        }
    }

    /**
     * Picks the data point field that matches the unit. A null field, or a unit kind with no case
     * here, draws no label.
     */
    private void addUnitPlotLabel(Canvas canvas, RulerRefrigerantUnitKind kind, RulerPlotPosition position, RulerRefrigerantDataPoint point, float x, float y) {
        switch (kind) {
            case BAR:
                if (point.pressureBar != null) {
                    addPlotLineLabel(canvas, position, x, y, point.pressureBar);
                }
                break;
            case KPA:
                if (point.pressurekPa != null) {
                    addPlotLineLabel(canvas, position, x, y, point.pressurekPa);
                }
                break;
            case CELSIUS:
                if (point.temperatureC != null) {
                    addPlotLineLabel(canvas, position, x, y, point.temperatureC);
                }
                break;
        }
    }

    private void addPlotLineLabel(Canvas canvas, RulerPlotPosition position, float x, float y, Float value) {
        // Formats with one decimal in the default locale. For example, 20 becomes "20.0", or
        // "20,0" in locales that use a decimal comma.
        String formattedValue = String.valueOf(String.format(Locale.getDefault(), "%.1f", value));
        Rect bounds = new Rect();
        // Measured with leftPaint even for right labels. This works because both paints share the
        // same text size and typeface.
        this.leftPaint.getTextBounds(formattedValue, 0, formattedValue.length(), bounds);
        if (position == RulerPlotPosition.LEFT) {
            // Right-aligns the text 80 units left of the tick's outer end and shifts it down by
            // half the text height.
            canvas.drawText(formattedValue,
                    CanvasDpHelper.convertToDp(x) - 80 - (bounds.width()),
                    CanvasDpHelper.convertToDp(y) + bounds.height() / 2,
                    this.leftPaint);
        } else {
            // Starts the text 80 units right of the tick's outer end, with the same vertical
            // offset.
            canvas.drawText(formattedValue,
                    CanvasDpHelper.convertToDp(x) + 80,
                    CanvasDpHelper.convertToDp(y) + bounds.height() / 2,
                    this.rightPaint);
        }

    }

    private enum RulerPlotPosition {
        LEFT, RIGHT
    }

    private static class RulerSegmentSpacing {
        /**
         * Vertical distance between consecutive steps. It is used for drawing, measuring, scroll
         * mapping and getScrollPositionForValue alike.
         */
        public static int NORMAL = 8;
    }

    private static class RulerLineWidth {
        /**
         * Major ticks are twice as long as minor ones.
         */
        public static float NORMAL = 40.0f;
        public static float SMALL = 20.0f;
    }

    private static class RulerLineDrawHeight {
        /**
         * Tick thickness: major ticks are drawn 2 units high and minor ones 1 unit.
         */
        public static float NORMAL = 2.0f;
        public static float SMALL = 1.0f;
    }
}
