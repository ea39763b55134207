/*
 * Draws the value labels of a Graph below and beside its plot area. Two guide lines are drawn
 * first. Then, for each present axis, every non-null value gets a white box and a bold value text
 * at the position graph.positionCalculator gives: Y axis values at the left edge of the view, and
 * X axis values on a row just below the area. Every method builds its own bold size-14 paint
 * through getTextPaint, so boxes are measured with the same font the text is drawn in.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.TextBounds;

public class GraphLabel {
    private Graph graph;

    public GraphLabel(Graph graph) {
        this.graph = graph;
    }

    /**
     * Casts to int, dropping the fraction toward zero: 21.7 gives "21" and -0.5 gives "0".
     */
    public static String formatValue(float value) {
        return String.format("%s", (int) value);
    }

    public void draw(Canvas canvas) {
        // Draws nothing without a graph; the methods below read graph without their own check.
        if (graph == null) {
            return;
        }

        // Draw lines for labels
        drawLines(canvas);

        // Draw labels
        if (graph.leftAxis != null) {

            // Backgrounds
            drawYAxisLabelBackground(canvas, graph.leftAxis.lowerValue);
            // All backgrounds of an axis are drawn before its texts, so the upper value's box
            // cannot cover the lower value's text of that axis when they overlap.
            drawYAxisLabelBackground(canvas, graph.leftAxis.upperValue);

            // Labels on top on backgrounds
            drawYAxisLabel(canvas, graph.leftAxis.lowerValue, graph.leftAxis.lowerTextColor);
            drawYAxisLabel(canvas, graph.leftAxis.upperValue, graph.leftAxis.upperTextColor);
        }
        // The right axis shows only its lower value, as does the top axis; the left and bottom
        // axes show both lower and upper values.
        if (graph.rightAxis != null) {
            // Backgrounds
            drawYAxisLabelBackground(canvas, graph.rightAxis.lowerValue);

            // Labels on top on backgrounds
            drawYAxisLabel(canvas, graph.rightAxis.lowerValue, graph.rightAxis.lowerTextColor);
        }

        if (graph.topAxis != null) {
            // Backgrounds
            drawXAxisLabelBackground(canvas, graph.topAxis.lowerValue);

            // Labels on top on backgrounds
            drawXAxisLabel(canvas, graph.topAxis.lowerValue, graph.topAxis.lowerTextColor);
        }

        if (graph.bottomAxis != null) {
            // Backgrounds
            drawXAxisLabelBackground(canvas, graph.bottomAxis.lowerValue);
            drawXAxisLabelBackground(canvas, graph.bottomAxis.upperValue);

            // Labels on top on backgrounds
            drawXAxisLabel(canvas, graph.bottomAxis.lowerValue, graph.bottomAxis.lowerTextColor);
            drawXAxisLabel(canvas, graph.bottomAxis.upperValue, graph.bottomAxis.upperTextColor);
        }
    }

    /**
     * Both lines start at x 8. The vertical one runs from the area's top down to the label row,
     * and the horizontal one runs along that row to the area's right edge.
     */
    public void drawLines(Canvas canvas) {
        Paint borderPaint = new Paint();
        borderPaint.setColor(Resource.getColor(R.color.colorBorderDarker));

        // Vertical line
        CanvasDpHelper.drawLine(
                canvas,
                8,
                graph.getGraphAreaYPosition(),
                8,
                getYLabelYPosition(),
                borderPaint);

        // Horizontal line
        CanvasDpHelper.drawLine(
                canvas,
                8,
                getYLabelYPosition(),
                graph.getGraphAreaWidth() + graph.getGraphAreaXPosition(),
                getYLabelYPosition(),
                borderPaint);
    }

    public void drawXAxisLabelBackground(Canvas canvas, Float value) {
        if (value == null) {
            return;
        }

        float xAxisPosition = graph.positionCalculator.calculateOnXAxis(value);

        Paint textPaint = getTextPaint();

        String valueText = formatValue(value);
        TextBounds textBounds = CanvasDpHelper.getTextBounds(valueText, textPaint);

        // The box is 10 wider than the text, 5 on each side, and exactly as tall as the text.
        float backgroundWidth = textBounds.width + 10;
        float backgroundHeight = textBounds.height;

        float xPositionBackground = xAxisPosition - (backgroundWidth / 2);
        // The box top sits 7 above the label row, the same offset drawXAxisLabel uses for its
        // text.
        float yPositionBackground = getYLabelYPosition() - 7;
        drawLabelValueBackgroundBox(
                canvas,
                xPositionBackground,
                yPositionBackground,
                backgroundWidth,
                backgroundHeight
        );
    }

    public void drawXAxisLabel(Canvas canvas, Float value, Integer color) {

        if (value == null) {
            return;
        }

        float xAxisPosition = graph.positionCalculator.calculateOnXAxis(value);

        Paint textPaint = getTextPaint();

        String valueText = formatValue(value);
        TextBounds textBounds = CanvasDpHelper.getTextBounds(valueText, textPaint);

        float xPositionText = xAxisPosition - (textBounds.width / 2);
        // Putting the baseline at the box top plus the text height makes the text fill the box
        // drawn by drawXAxisLabelBackground.
        float yPositionText = getYLabelYPosition() - 7 + textBounds.height;

        // color is a colour resource id, resolved by Resource.getColor in drawLabelValue; X labels
        // default to yellow.
        if (color == null) {
            color = R.color.colorYellow;
        }

        drawLabelValue(
                canvas,
                value,
                xPositionText,
                yPositionText,
                color);
    }

    private void drawYAxisLabelBackground(Canvas canvas, Float value) {
        if (value == null) {
            return;
        }

        float yAxisPosition = graph.positionCalculator.calculateOnYAxis(value);

        Paint textPaint = getTextPaint();

        String valueText = formatValue(value);
        TextBounds textBounds = CanvasDpHelper.getTextBounds(valueText, textPaint);

        float backgroundWidth = textBounds.width;
        // The box is as wide as the text and 10 taller, and it is centred on the value's Y
        // position.
        float backgroundHeight = textBounds.height + 10;

        // Move 4 pixel positions to right for small values
        float xPositionBackground = textBounds.width < 10 ? 4 : 0;
        float yPositionBackground = yAxisPosition - (backgroundHeight / 2);
        drawLabelValueBackgroundBox(
                canvas,
                xPositionBackground,
                yPositionBackground,
                backgroundWidth,
                backgroundHeight
        );
    }

    private void drawYAxisLabel(Canvas canvas, Float value, Integer color) {
        if (value == null) {
            return;
        }

        float yAxisPosition = graph.positionCalculator.calculateOnYAxis(value);

        Paint textPaint = getTextPaint();

        String valueText = formatValue(value);
        TextBounds textBounds = CanvasDpHelper.getTextBounds(valueText, textPaint);

        float backgroundHeight = textBounds.height + 10;

        // Move 4 pixel positions to right for small values
        float xPositionText = textBounds.width < 10 ? 4 : 0;
        // A baseline at y + (h + 10) / 2 - 5, which is half the text height below the value's Y,
        // centres the text in its box; for example, a height of 10 puts the baseline 5 below.
        float yPositionText = yAxisPosition + (backgroundHeight / 2) - 5;

        if (color == null) {
            // Y labels default to the section header colour.
            color = R.color.colorSectionHeader;
        }

        drawLabelValue(
                canvas,
                value,
                xPositionText,
                yPositionText,
                color);
    }

    /**
     * White filled box drawn under a label so lines behind it do not show through the text.
     */
    private void drawLabelValueBackgroundBox(Canvas canvas, Float x, Float y, Float width, Float height) {
        Paint paint = new Paint();
        paint.setColor(Resource.getColor(R.color.colorWhite));

        CanvasDpHelper.drawRect(canvas,
                x,
                y,
                x + width,
                y + height,
                paint);
    }

    private void drawLabelValue(Canvas canvas, Float value, Float x, Float y, Integer color) {
        // Formats the value again here, so the drawn text matches the text the caller measured.
        String valueText = formatValue(value);

        Paint textPaint = getTextPaint();
        textPaint.setColor(Resource.getColor(color));
        CanvasDpHelper.drawText(
                canvas,
                valueText,
                x,
                y,
                textPaint);
    }

    private float getYLabelYPosition() {
        // The label row sits 15 below the area's bottom edge; drawLines and both X label methods
        // share it.
        return graph.getGraphAreaHeight() + graph.getGraphAreaYPosition() + 15;
    }

    private Paint getTextPaint() {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float textSize = 14;
        textPaint.setTextSize(CanvasDpHelper.getTextSize(textSize));
        // Bold is set on the paint used for measuring as well as drawing, because text widths
        // differ between bold and regular.
        textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));
        return textPaint;
    }
}
