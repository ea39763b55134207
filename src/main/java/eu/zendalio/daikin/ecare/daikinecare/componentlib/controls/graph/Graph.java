/*
 * Draws a fixed plot area on an Android view and places reference lines on it for up to four axes
 * (top, bottom, left, right), each holding a lower and an optional upper value. It also gathers
 * those values into a settings map keyed by setting name. Each layout pass first computes the plot
 * height, then calls GraphAxisFactory.createAll and binds every non-null slider to its axis.
 * Drawing reads the axis values through positionCalculator to turn them into coordinates. readOnly
 * changes the plot offsets, the height rule and which label class is drawn, while curved changes
 * both the line shapes and the offset entry returned by getSettings. reset applies the stored
 * GraphAxisControlSetting fields again, so those fields must be assigned before it is called.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graphcoolingcurve.GraphCoolingCurve;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class Graph extends View {

    private static final String TAG = "Graph";

    /**
     * Any axis may be null, and every method here checks for that and skips a missing axis.
     */
    public GraphAxis topAxis;
    public GraphAxis leftAxis;
    public GraphAxis bottomAxis;
    public GraphAxis rightAxis;

    public GraphSlider topSlider;
    public GraphSlider leftSlider;
    public GraphSlider bottomSlider;
    public GraphSlider rightSlider;

    private float graphAreaHeight = 0;
    /**
     * Shared by all drawing methods to map an axis value to an x or y position in the plot area.
     */
    public GraphValuePositionCalculator positionCalculator = new GraphValuePositionCalculator(this);

    public GraphAxisControlSetting topAxisSetting;
    public GraphAxisControlSetting leftAxisUpperSetting;
    public GraphAxisControlSetting leftAxisLowerSetting;
    public GraphAxisControlSetting bottomAxisLowerSetting;
    public GraphAxisControlSetting bottomAxisUpperSetting;
    public GraphAxisControlSetting rightAxisSetting;

    /**
     * In readOnly mode the plot is always this tall; in editable mode the computed height is used
     * only when it is larger than this.
     */
    public float graphAreaMinimumHeight = 190;

    public int topSliderColor;
    public int bottomSliderColor;
    public int leftSliderColor;
    public int rightSliderColor;

    /**
     * Chooses between the fixed read-only geometry with GraphLabel and the editable geometry with
     * slider space and GraphBoundaryLabel.
     */
    public boolean readOnly = true;
    public boolean cooling = false;
    public boolean curved = false;
    /**
     * When true, the shaded top-axis band runs from the top axis lower value to the right edge of
     * the plot; when false, it runs from the left edge to that value.
     */
    public boolean showTopAxisFromRightToLeft = true;
    public boolean middle = false;

    public Graph(Context context) {
        super(context);
    }

    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Graph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the smaller of the top and bottom axis minimums, for example -5 for top 10 and
     * bottom -5, or 0 when neither axis exists.
     */
    public float getXAxisMinimum() {
        LinkedList<Float> values = new LinkedList<>();
        if (topAxis != null) {
            values.add(topAxis.minimum);
        }
        if (bottomAxis != null) {
            values.add(bottomAxis.minimum);
        }
        Float minimum = values.size() > 0 ? Collections.min(values) : null;
        return minimum != null ? minimum : 0;
    }

    /**
     * Returns the larger of the top and bottom axis maximums, or 0 when neither axis exists.
     */
    public float getXAxisMaximum() {
        LinkedList<Float> values = new LinkedList<>();
        if (topAxis != null) {
            values.add(topAxis.maximum);
        }
        if (bottomAxis != null) {
            values.add(bottomAxis.maximum);
        }
        Float maximum = values.size() > 0 ? Collections.max(values) : null;
        return maximum != null ? maximum : 0;
    }

    /**
     * Same rule as getXAxisMinimum, applied to the left and right axes.
     */
    public float getYAxisMinimum() {
        LinkedList<Float> values = new LinkedList<>();
        if (leftAxis != null) {
            values.add(leftAxis.minimum);
        }
        if (rightAxis != null) {
            values.add(rightAxis.minimum);
        }
        Float minimum = values.size() > 0 ? Collections.min(values) : null;
        return minimum != null ? minimum : 0;
    }

    /**
     * Same rule as getXAxisMaximum, applied to the left and right axes.
     */
    public float getYAxisMaximum() {
        LinkedList<Float> values = new LinkedList<>();
        if (leftAxis != null) {
            values.add(leftAxis.maximum);
        }
        if (rightAxis != null) {
            values.add(rightAxis.maximum);
        }
        Float maximum = values.size() > 0 ? Collections.max(values) : null;
        return maximum != null ? maximum : 0;
    }

    public float getGraphAreaYPosition() {
        // Gives 5 in read-only mode; in editable mode it gives 29 - 9 = 20 from
        // GraphAxis.getAxisSize.
        return readOnly ? 5 : GraphAxis.getAxisSize() - 9;
    }

    public float getGraphAreaXPosition() {
        return readOnly ? 23 : 10;
    }

    /**
     * Needs the parent to be a View. Example in editable mode with both left and right settings
     * present: a parent width of 400 gives 400 - (10 + 2 * 37) - 20 = 296.
     */
    public float getGraphAreaWidth() {
        float parentWidth = CanvasDpHelper.convertToPixels(((View) getParent()).getWidth());
        float width = parentWidth - (readOnly ? getGraphAreaXPosition() : getGraphAreaXPosition() + getNumberOfVerticalSliders() * 37);
        return width - 20;
    }

    public float getGraphAreaHeight() {
        if (readOnly) {
            return graphAreaMinimumHeight;
        } else {
            return Math.max(graphAreaHeight, graphAreaMinimumHeight);
        }
    }

    /**
     * Note the argument order: left, top, right, bottom.
     */
    public void setSliders(GraphSlider leftSlider, GraphSlider topSlider, GraphSlider rightSlider, GraphSlider bottomSlider) {
        this.leftSlider = leftSlider;
        this.topSlider = topSlider;
        this.rightSlider = rightSlider;
        this.bottomSlider = bottomSlider;
    }

    /**
     * Axes are read in the order top, bottom, left, right, so if two axes share a setting name the
     * later axis overwrites the earlier value. Null values get no entry.
     */
    public HashMap<String, String> getSettings() {
        LinkedList<GraphAxis> axes = new LinkedList<>();
        HashMap<String, String> settings = new HashMap<>();
        axes.add(topAxis);
        axes.add(bottomAxis);
        axes.add(leftAxis);
        axes.add(rightAxis);

        for (GraphAxis axis : axes) {
            if (axis != null) {
                if (axis.lowerValue != null) {
                    settings.put(axis.lowerSettingName, GraphLabel.formatValue(axis.lowerValue));
                }

                if (axis.upperValue != null) {
                    settings.put(axis.upperSettingName, GraphLabel.formatValue(axis.upperValue));
                }
            }
        }

        // When a curve is shown, the offset entry is rewritten to hold offset minus
        // low-temperature value. For example, offset 40 and low temperature 35 give "5".
        if (curved) {
            String keyForOffset = null;
            String keyForLowTemperature = null;
            // If several keys end with the same suffix, the one seen last in HashMap iteration
            // order is used.
            for (String key : settings.keySet()) {
                if (key.endsWith(GraphCoolingCurve.lowTemperatureWaterSettingSuffix)) {
                    keyForLowTemperature = key;
                } else if (key.endsWith(GraphCoolingCurve.offsetSettingSuffix)) {
                    keyForOffset = key;
                }
            }
            Float offset = null;
            Float lowTemperature = null;

            if (keyForOffset != null && keyForLowTemperature != null) {
                try {
                    offset = Float.parseFloat(settings.get(keyForOffset));
                    lowTemperature = Float.parseFloat(settings.get(keyForLowTemperature));
                } catch (NumberFormatException ignored) { }
                // If either value fails to parse, the offset entry becomes an empty string rather
                // than keeping its old value.
                settings.put(keyForOffset, offset != null && lowTemperature != null ? new DecimalFormat("#.##").format(offset - lowTemperature) : "");
            }
        }

        return settings;
    }

    /**
     * Top and right axes are reinitialised from a single setting, left and bottom from a
     * lower/upper pair. This happens before listeners and sliders run, so they see the restored
     * values.
     */
    public void reset() {
        if (topAxis != null) {
            topAxis.initialize(topAxisSetting);
        }

        if (leftAxis != null) {
            leftAxis.initialize(leftAxisLowerSetting, leftAxisUpperSetting);
        }

        if (bottomAxis != null) {
            bottomAxis.initialize(bottomAxisLowerSetting, bottomAxisUpperSetting);
        }

        if (rightAxis != null) {
            rightAxis.initialize(rightAxisSetting);
        }

        if (leftAxis != null && leftAxis.valueChanged != null) {
            leftAxis.valueChanged.onValueChanged(leftAxis);
        }
        if (rightAxis != null && rightAxis.valueChanged != null) {
            rightAxis.valueChanged.onValueChanged(rightAxis);
        }

        if (topSlider != null) {
            topSlider.reset(this, topAxis);
        }

        if (leftSlider != null) {
            leftSlider.reset(this, leftAxis);
        }

        if (bottomSlider != null) {
            bottomSlider.reset(this, bottomAxis);
        }

        if (rightSlider != null) {
            rightSlider.reset(this, rightAxis);
        }
    }

    /**
     * The height is recalculated before createAll and before the sliders are rebound, so any later
     * call to getGraphAreaHeight in this pass gets the new value.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        calculateGraphAreaHeight();

        new GraphAxisFactory().createAll(this, leftSlider, rightSlider);

        if (leftSlider != null) {
            leftSlider.setAxis(this, leftAxis);
        }
        if (topSlider != null) {
            topSlider.setAxis(this, topAxis);
        }
        if (bottomSlider != null) {
            bottomSlider.setAxis(this, bottomAxis);
        }
        if (rightSlider != null) {
            rightSlider.setAxis(this, rightAxis);
        }
    }

    /**
     * Draw order controls layering: background and border first, then labels, dashed guides, solid
     * lines, the translucent top band and, in editable mode, the boundary labels on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphArea(canvas);
        if (readOnly) {
            GraphLabel label = new GraphLabel(this);
            label.draw(canvas);
        }
        drawDashedLines(canvas);
        drawLines(canvas);
        drawTopAxisRect(canvas);

        if (!readOnly) {
            GraphBoundaryLabel boundaryOne = new GraphBoundaryLabel(this);
            boundaryOne.drawAll(canvas);
        }
    }

    /**
     * Shades a band next to the top axis lower value and draws nothing when that axis or value is
     * missing. Example with plot x 10, width 300 and the value mapped to 110: right-to-left
     * shading covers 110..310, otherwise it covers 10..110.
     */
    private void drawTopAxisRect(Canvas canvas) {
        if (topAxis == null) {
            return;
        }

        if (topAxis.lowerValue == null) {
            return;
        }

        float borderPosition = positionCalculator.calculateOnXAxis(topAxis.lowerValue);
        float xPosition = getGraphAreaXPosition();
        float width = (borderPosition - xPosition);
        if (showTopAxisFromRightToLeft) {
            width = (xPosition + getGraphAreaWidth() - borderPosition);
        } else {
            borderPosition = xPosition;
        }
        float yPosition = getGraphAreaYPosition();
        Paint paint = new Paint();
        paint.setColor(Resource.getColor(R.color.colorSectionHeader));
        // An alpha of 20 out of 255 leaves the band mostly transparent, so the lines drawn earlier
        // stay visible.
        paint.setAlpha(20);
        CanvasDpHelper.drawRect(canvas, borderPosition, getGraphAreaYPosition(), borderPosition + width, yPosition + getGraphAreaHeight(), paint);
    }

    /**
     * The top axis gets a vertical line at its lower value. Without a curve, the left lower and
     * upper values and the right lower value get horizontal lines; with a curve, stepped lines are
     * drawn instead.
     */
    private void drawLines(Canvas canvas) {
        if (topAxis != null) {
            Paint paint = new Paint();
            paint.setColor(Resource.getColor(topAxis.lowerTextColor));
            drawGraphLineForXAxis(canvas, topAxis.lowerValue, paint);
        }

        if (!curved) {
            if (leftAxis != null) {
                drawGraphLineForYAxis(canvas, leftAxis.lowerValue, leftAxis.lowerTextColor);
                drawGraphLineForYAxis(canvas, leftAxis.upperValue, leftAxis.upperTextColor);
            }

            if (rightAxis != null) {
                drawGraphLineForYAxis(canvas, rightAxis.lowerValue, R.color.colorGreen);
            }
        } else {
            if (leftAxis != null && bottomAxis != null) {
                // Stepped line: level at the left upper value up to the bottom lower value,
                // slanting to the left lower value at the bottom upper value, then level to the
                // right edge.
                drawCurvedGraphLineForYAxis(canvas, leftAxis.upperValue, bottomAxis.lowerValue, leftAxis.lowerValue, bottomAxis.upperValue, leftSliderColor);
            }
            if (rightAxis != null && leftAxis != null) {
                float leftUpper = leftAxis.upperValue != null ? leftAxis.upperValue : 0;
                float leftLower = leftAxis.lowerValue != null ? leftAxis.lowerValue : 0;
                float rightLower = rightAxis.lowerValue != null ? rightAxis.lowerValue : 0;
                Float lowerX = bottomAxis != null ? bottomAxis.lowerValue : null;
                Float upperX = bottomAxis != null ? bottomAxis.upperValue : null;
                // The right-axis line is the left curve shifted so its low end sits at the right
                // lower value. For example, left 45/35 and right 30 give a line from 40 down to
                // 30, with the same 10-unit drop.
                drawCurvedGraphLineForYAxis(canvas, leftUpper - (leftLower - rightLower), lowerX, rightAxis.lowerValue, upperX, rightAxis.lowerTextColor);
            }
        }
    }

    /**
     * Counts editing columns: one for a right setting and one if either left setting exists,
     * giving 0 to 2. Each column removes 37 from the plot width.
     */
    private int getNumberOfVerticalSliders() {
        int number = rightAxisSetting == null ? 1: 2;
        return leftAxisUpperSetting == null && leftAxisLowerSetting == null ? number - 1: number;
    }

    /**
     * Counts top and bottom settings the same way; calculateGraphAreaHeight uses the count to
     * reserve space.
     */
    private int getNumberOfHorizontalSliders() {
        int number = topAxisSetting == null ? 1: 2;
        return bottomAxisLowerSetting == null && bottomAxisUpperSetting == null ? number - 1: number;
    }

    /**
     * Draws nothing if any of the four values is null. A null colour falls back to the heading
     * colour, and any other value is treated as a resource passed to Resource.getColor.
     */
    private void drawCurvedGraphLineForYAxis(Canvas canvas, Float valueOne, Float valueFromXAxisOne, Float valueTwo, Float valueFromXAxisTwo, Integer color) {
        if (valueOne != null && valueFromXAxisOne != null && valueTwo != null && valueFromXAxisTwo != null) {
            float topAxisYPosition = positionCalculator.calculateOnYAxis(valueOne);
            float bottomAxisYPosition = positionCalculator.calculateOnYAxis(valueTwo);
            float xOne = positionCalculator.calculateOnXAxis(valueFromXAxisOne);
            float xTwo = positionCalculator.calculateOnXAxis(valueFromXAxisTwo);
            float xAreaPosition = getGraphAreaXPosition();

            Paint paint = new Paint();
            if (color == null) {
                paint.setColor(Resource.getColor(R.color.colorTextHeading));
            } else {
                paint.setColor(Resource.getColor(color));
            }

            CanvasDpHelper.drawLine(canvas, xAreaPosition, topAxisYPosition, xOne, topAxisYPosition, paint);
            CanvasDpHelper.drawLine(canvas, xOne, topAxisYPosition, xTwo, bottomAxisYPosition, paint);
            CanvasDpHelper.drawLine(canvas, xTwo, bottomAxisYPosition, xAreaPosition + getGraphAreaWidth(), bottomAxisYPosition, paint);
        }
    }

    /**
     * A null colour falls back to the section-header colour; otherwise the value is resolved
     * through Resource.getColor before the Paint overload is called.
     */
    private void drawGraphLineForYAxis(Canvas canvas, Float yAxisValue, Integer color) {
        if (color == null) {
            color = Resource.getColor(R.color.colorSectionHeader);
        } else {
            color = Resource.getColor(color);
        }
        Paint paint = new Paint();
        paint.setColor(color);
        drawGraphLineForYAxis(canvas, yAxisValue, paint);
    }

    /**
     * Draws a horizontal line across the full plot width at the mapped value, and nothing when the
     * value is null.
     */
    private void drawGraphLineForYAxis(Canvas canvas, Float yAxisValue, Paint paint) {
        if (yAxisValue == null) {
            return;
        }
        float yPosition = positionCalculator.calculateOnYAxis(yAxisValue);
        float graphAreaXPosition = getGraphAreaXPosition();
        CanvasDpHelper.drawLine(canvas, graphAreaXPosition, yPosition, graphAreaXPosition + getGraphAreaWidth(), yPosition, paint);
    }

    /**
     * Draws a vertical line over the full plot height at the mapped value, and nothing when the
     * value is null.
     */
    private void drawGraphLineForXAxis(Canvas canvas, Float xAxisValue, Paint paint) {
        if (xAxisValue == null) {
            return;
        }

        float xPosition = positionCalculator.calculateOnXAxis(xAxisValue);
        float graphAreaYPosition = getGraphAreaYPosition();
        CanvasDpHelper.drawLine(canvas, xPosition, graphAreaYPosition, xPosition, graphAreaYPosition + getGraphAreaHeight() , paint);
    }

    /**
     * Only used with a curve, where it marks the left and bottom lower and upper values with lines
     * of 5 drawn and 5 blank units.
     */
    private void drawDashedLines(Canvas canvas) {
        if (!curved) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(Resource.getColor(R.color.colorBorderDarker));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        if (leftAxis != null) {
            drawGraphLineForYAxis(canvas, leftAxis.upperValue, paint);
            drawGraphLineForYAxis(canvas, leftAxis.lowerValue, paint);
        }

        if (bottomAxis != null) {
            drawGraphLineForXAxis(canvas, bottomAxis.upperValue, paint);
            drawGraphLineForXAxis(canvas, bottomAxis.lowerValue, paint);
        }
    }

    /**
     * The same rectangle is filled first and then stroked, so the border sits on top of the fill.
     */
    private void drawGraphArea(Canvas canvas) {
        float left = getGraphAreaXPosition();
        float top = getGraphAreaYPosition();
        float right = left + getGraphAreaWidth();
        float bottom = top + getGraphAreaHeight();

        Paint areaPaint = new Paint();
        areaPaint.setColor(Resource.getColor(R.color.colorBackground));
        CanvasDpHelper.drawRect(canvas, left, top, right, bottom, areaPaint);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(Resource.getColor(R.color.colorBorderDarker));
        CanvasDpHelper.drawRect(canvas, left, top, right, bottom, borderPaint);
    }

    /**
     * Read-only mode leaves the height at 0 because getGraphAreaHeight ignores it there. Example
     * in editable mode: a parent height of 300 with two horizontal sliders and y offset 20 gives
     * 300 - 40 - 20 = 240. With no horizontal sliders, one offset is still reserved.
     */
    private void calculateGraphAreaHeight() {
        graphAreaHeight = 0;
        if (readOnly) {
            return;
        }

        int numberOfLines = getNumberOfHorizontalSliders();
        float spaceForLines = numberOfLines > 0 ? (getGraphAreaYPosition() * numberOfLines) : getGraphAreaYPosition();
        graphAreaHeight = getParentHeight() - spaceForLines - getGraphAreaYPosition();
    }

    /**
     * Like getGraphAreaWidth, this requires the parent to be a View.
     */
    private float getParentHeight() {
        return CanvasDpHelper.convertToPixels(((View) getParent()).getHeight());
    }
}
