/*
 * Draws two pill-shaped labels that show the graph's Y axis minimum and maximum, one on the bottom
 * edge of the graph area and one on its top edge. Each label is a filled rounded box with a border
 * drawn on the same box. The value text comes from GraphLabel.formatValue and is centred inside
 * the box.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.graphics.Canvas;
import android.graphics.Paint;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.TextBounds;

public class GraphBoundaryLabel {

    private Graph graph;
    /**
     * Fixed label box size. The corner radius of 11 used below is half of this height, which makes
     * the ends fully round.
     */
    private float boundaryWidth = 36;
    private float boundaryHeight = 22;

    GraphBoundaryLabel(Graph graph) {
        this.graph = graph;
    }

    public void drawAll(Canvas canvas) {
        drawMinimum(canvas);
        drawMaximum(canvas);
    }

    private void drawMinimum(Canvas canvas) {
        // The x is half the sum of the area's left edge and its width; for example, area x 40 and
        // width 300 give 170. This x is the box's left edge, not its centre.
        float xPosition = (graph.getGraphAreaXPosition() + graph.getGraphAreaWidth()) / 2;
        // Subtracting half the box height centres the label vertically on the area's bottom edge.
        float yPosition = graph.getGraphAreaYPosition() + graph.getGraphAreaHeight() - (boundaryHeight / 2);
        draw(canvas, xPosition, yPosition, graph.getYAxisMinimum());
    }

    private void drawMaximum(Canvas canvas) {
        float xPosition = (graph.getGraphAreaXPosition() + graph.getGraphAreaWidth()) / 2;
        // Centred vertically on the area's top edge in the same way.
        float yPosition = graph.getGraphAreaYPosition() - (boundaryHeight / 2);
        draw(canvas, xPosition, yPosition, graph.getYAxisMaximum());
    }

    private void draw(Canvas canvas, float xPosition, float yPosition, float value) {
        Paint paint = new Paint();
        paint.setColor(Resource.getColor(R.color.colorBackground));
        // The fill is drawn before the stroke so the border stays visible on top of it.
        CanvasDpHelper.drawRoundedRect(canvas, xPosition, yPosition, xPosition + boundaryWidth, yPosition + boundaryHeight, 11, paint);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(Resource.getColor(R.color.colorBorderDarker));
        CanvasDpHelper.drawRoundedRect(canvas, xPosition, yPosition, xPosition + boundaryWidth, yPosition + boundaryHeight, 11, borderPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float textSize = 14;
        textPaint.setTextSize(CanvasDpHelper.getTextSize(textSize));
        textPaint.setColor(Resource.getColor(R.color.colorSectionHeader));

        String text = GraphLabel.formatValue(value);
        TextBounds textBounds = CanvasDpHelper.getTextBounds(text, textPaint);

        float textXPosition = xPosition + (boundaryWidth - textBounds.width) / 2;
        // Text is drawn from its baseline, so the text height is added to place the text's bottom
        // there. For example, a text height of 10 gives a baseline 16 below the box top, leaving 6
        // above and 6 below the text.
        float textYPosition = textBounds.height + yPosition + (boundaryHeight - textBounds.height) / 2;

        CanvasDpHelper.drawText(canvas, text, textXPosition, textYPosition, textPaint);
    }

}
