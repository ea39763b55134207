/*
 * One draggable circle of GraphSlider, holding its centre, the axis value it shows and whether it
 * is being dragged. Each draw recomputes a hit box reaching 5 past the radius on every side. It
 * then draws the filled circle and centres the formatted value over it in bold white text.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.TextBounds;

class GraphSliderThumb {

	/**
	 * A color resource id, resolved with Resource.getColor on each draw.
	 */
	private int color;
	/**
	 * Hit box bounds read by GraphSlider.getTouchedThumb; they stay zero until the first draw.
	 */
	float left;
	float right;
	float top;
	float bottom;
	float value;
	boolean highlighted = false;

	float centerX;
	float centerY;
	
	/**
	 * Also taken off the area span when GraphSlider scales finger travel into axis units.
	 */
	public static int radius = 14;

	GraphSliderThumb(float x, float y, int color, float value) {
		this.centerX = x;
		this.centerY = y;
		this.color = color;
		this.value = value;
	}

	public void draw(Canvas canvas) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint tp = new Paint();
		// With radius 14 the box spans the centre plus or minus 19, 38 units across, wider than
		// the 28-unit circle.
		left = centerX - radius - 5;
		top = centerY - radius - 5;
		right = left + (radius * 2) + 10;
		bottom = top + (radius * 2) + 10;

		tp.setColor(Color.TRANSPARENT);
		CanvasDpHelper.drawRect(canvas, left, top, right, bottom, tp);

		p.setColor(Resource.getColor(color));
		CanvasDpHelper.drawCircle(canvas, centerX, centerY, radius, p);

		Paint valuePaint = createTextPaint();
		valuePaint.setColor(Resource.getColor(R.color.colorWhite));

		String text = GraphLabel.formatValue(value);
		TextBounds bounds = CanvasDpHelper.getTextBounds(text, valuePaint);
		
		// Shifting left by half the text width and down by half its height centres the text bounds
		// on the circle centre.
		CanvasDpHelper.drawText(canvas, text, centerX - bounds.width / 2f, centerY + bounds.height / 2f, valuePaint);
	}

	private Paint createTextPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		p.setTextSize(CanvasDpHelper.getTextSize(14));
		p.setTypeface(Typeface.create(p.getTypeface(), Typeface.BOLD));

		return p;
	}

}
