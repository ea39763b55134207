/*
 * A view that draws a track along one edge of a graph, with one or two round thumbs that the user
 * drags to change an axis's lower and upper values. setAxis has to run before drawing or touch
 * handling: it stores the graph and the axis and creates the thumbs, the lower one first and the
 * upper one only when the axis has an upper value. A down event picks the thumb under the finger
 * and highlights it. Each move turns the finger's travel since that down point into axis units,
 * the setters clamp and snap the result, and the thumb is repositioned from its value. Lifting
 * clears the highlights and copies the lower value into the axis's selected value.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;

import java.util.Iterator;
import java.util.LinkedList;

public class GraphSlider extends View {
	
	/**
	 * Added to the x of the horizontal track and of every thumb, shifting both right of the graph
	 * area's own x position.
	 */
	public static final int widthInDp = 37;
	/**
	 * Track thickness; thumbs are centred across the track at sliderLayerMargin plus half of this,
	 * 11 + 15 / 2 = 18.5.
	 */
	public static float sliderLayerSize = 15;
	public static float sliderLayerMargin = 11f;

	private static final String TAG = "GraphSlider";
	/**
	 * Used only as the initial capacity of thumbPointer, matching the at most two thumbs that
	 * setAxis creates.
	 */
	private static int thumbsLimit = 2;
	
	private GraphAxis axis;
	private LinkedList<GraphSliderThumb> thumbs;
	/**
	 * Maps a pointer id to the thumb it grabbed; ACTION_MOVE changes values only for pointers that
	 * have an entry here.
	 */
	private SparseArray<GraphSliderThumb> thumbPointer;
	private GraphAxisOrientation orientation;
	private Graph graph;
	/**
	 * Position of the down event. Each move is measured from here and added to startLowerValue or
	 * startUpperValue, so a new value is the start value plus the total travel, not a running sum.
	 */
	private float previousX;
	private float previousY;
	/**
	 * Axis values captured on the down event; each is overwritten only when the axis has that
	 * value.
	 */
	private float startLowerValue;
	private float startUpperValue;

	public GraphSlider(Context context) {
		super(context);
		thumbs = new LinkedList<GraphSliderThumb>();
		thumbPointer = new SparseArray<GraphSliderThumb>(thumbsLimit);
	}

	public GraphSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbs = new LinkedList<GraphSliderThumb>();
		thumbPointer = new SparseArray<GraphSliderThumb>(thumbsLimit);

		// Only this constructor reads attributes. The other two leave orientation null, so
		// drawing, touch handling and the thumb factory all take their vertical branches.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GraphSlider, 0, 0);
		try {
			// get the orientation from xml
			int orientationIndex = a.getInt(0, 0);
			// Attribute index 0 is read as an ordinal of GraphAxisOrientation, with the first
			// constant as default; a number past the last constant throws.
			this.orientation = GraphAxisOrientation.values()[orientationIndex];
		} finally {
			a.recycle();
		}
	}

	public GraphSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		thumbs = new LinkedList<GraphSliderThumb>();
		thumbPointer = new SparseArray<GraphSliderThumb>(thumbsLimit);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until setAxis supplies an axis. The track is drawn before the thumbs so
		// that the thumbs appear on top of it.
		if (axis != null) {
			drawSlider(canvas);
			drawThumbs(canvas);
		}
	}

	private void drawThumbs(Canvas canvas) {
		for (GraphSliderThumb t : thumbs) {
			t.draw(canvas);
		}
	}

	/**
	 * The same rectangle is drawn twice: first filled with the background color, then as a darker
	 * stroked border. Horizontally it spans the graph area width at sliderLayerMargin from the
	 * top; vertically it spans the graph area height at sliderLayerMargin from the left.
	 */
	private void drawSlider(Canvas canvas) {
		Paint fillPaint = new Paint();
		fillPaint.setColor(Resource.getColor(R.color.colorBackground));

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Resource.getColor(R.color.colorBorderDarker));

		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;

		if (this.orientation == GraphAxisOrientation.HORIZONTAL) {
			left = graph.getGraphAreaXPosition() + widthInDp;
			top = sliderLayerMargin;
			right = left + graph.getGraphAreaWidth();
			bottom = top + sliderLayerSize;
		} else {
			left = sliderLayerMargin;
			top = graph.getGraphAreaYPosition();
			right = left + sliderLayerSize;
			bottom = top + graph.getGraphAreaHeight();
		}

		CanvasDpHelper.drawRect(canvas, left, top, right, bottom, fillPaint);
		CanvasDpHelper.drawRect(canvas, left, top, right, bottom, p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		int action = event.getActionMasked();

		boolean ok = false;
		GraphSliderThumb movedCircle;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture drops any pointer mapping left over before a thumb is looked for.
			clearCirclePointer();

			float downX = CanvasDpHelper.getXFromMotionEvent(event);
			float downY = CanvasDpHelper.getYFromMotionEvent(event);

			movedCircle = getTouchedThumb(downX, downY);

			if (movedCircle == null) {
				ok = false;
			} else {
				ok = true;
				previousX = downX;
				previousY = downY;

				if (axis.lowerValue != null) {
					startLowerValue = axis.lowerValue;
				}
				if (axis.upperValue != null) {
					startUpperValue = axis.upperValue;
				}
				
				// The lower thumb is highlighted if it was hit, otherwise the upper one. The
				// highlight, not the pointer mapping, decides which value ACTION_MOVE changes.
				if (movedCircle.hashCode() == thumbs.get(0).hashCode()) {
					thumbs.get(0).highlighted = true;
				} else {
					if (thumbs.size() > 1) {
						thumbs.get(1).highlighted = true;
					}
				}
				
				updateCoordinates(movedCircle, downX, downY);
				// Only the first pointer is registered, so values follow that pointer alone.
				thumbPointer.put(event.getPointerId(0), movedCircle);
				invalidate();
			}

			break;

		// A second finger on a thumb only moves that thumb's centre to the touch point. It is not
		// added to thumbPointer, so later moves change no value through it.
		case MotionEvent.ACTION_POINTER_DOWN:
			float secondaryDownX = CanvasDpHelper.getXFromMotionEvent(event);
			float secondaryDownY = CanvasDpHelper.getYFromMotionEvent(event);

			movedCircle = getTouchedThumb(secondaryDownX, secondaryDownY);

			if (movedCircle == null) {
				ok = false;
			} else {
				ok = true;
				movedCircle.centerX = secondaryDownX;
				movedCircle.centerY = secondaryDownY;
				invalidate();
			}

			break;

		case MotionEvent.ACTION_MOVE:
			ok = true;

			// each move event is a batch of pointers moved
			int n = event.getPointerCount();
			for (int i = 0; i < n; i++) {
				int id = event.getPointerId(i);
				float x = CanvasDpHelper.getXFromMotionEvent(event);
				float y = CanvasDpHelper.getYFromMotionEvent(event);

				GraphSliderThumb circle = thumbPointer.get(id);

				if (circle != null) {
					if (orientation == GraphAxisOrientation.HORIZONTAL) {
						// Travel is scaled into axis units by the axis range over the area width
						// less the thumb radius. Example: range 0 to 30, width 314, radius 14,
						// travel 50 gives 50 * 30 / 300 = 5, so the lower value becomes
						// startLowerValue + 5 before it is clamped and snapped.
						float deltaX = x - previousX;
						float deltaPx = deltaX * (graph.getXAxisMaximum() - graph.getXAxisMinimum());
						float absoluteDelta = deltaPx / (graph.getGraphAreaWidth() - GraphSliderThumb.radius);
						if (thumbs.get(0).highlighted) {
							setLowerValue(startLowerValue + absoluteDelta);
						} else if (thumbs.size() > 1 && thumbs.get(1).highlighted) {
							setUpperValue(startUpperValue + absoluteDelta);
						}
					} else {
						// Vertical travel is subtracted because screen y grows downward while
						// values grow upward, as in calculateOnYAxis.
						float deltaY = y - previousY;
						float deltaPx = deltaY * (graph.getYAxisMaximum() - graph.getYAxisMinimum());
						float absoluteDelta = deltaPx / (graph.getGraphAreaHeight() - GraphSliderThumb.radius);
						if (thumbs.get(0).highlighted) {
							setLowerValue(startLowerValue - absoluteDelta);
						} else if (thumbs.size() > 1 && thumbs.get(1).highlighted) {
							setUpperValue(startUpperValue - absoluteDelta);
						}
					}
					thumbPointer.put(id, circle);
					updateCoordinates(circle, x, y);
					updateCoordinates(circle, x, y);
					// The thumb is then placed from its clamped and snapped value, overriding the
					// raw finger coordinate set just before, so it moves from one step position to
					// the next.
					position(circle);
					// Listeners are told on every move of a registered pointer, even when the
					// snapped value did not change.
					if (axis.valueChanged != null) {
						axis.valueChanged.onValueChanged(axis);
					}
				}
			}
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			ok = true;

			for (GraphSliderThumb c : thumbs) {
				c.highlighted = false;
			}
			clearCirclePointer();
			invalidate();
			break;

		// Lifting a secondary finger drops only its own mapping; the highlights stay, and the
		// lower value is copied to the selected value.
		case MotionEvent.ACTION_POINTER_UP:
			ok = true;

			int pointerId = event.getPointerId(index);
			thumbPointer.remove(pointerId);
			invalidate();
			copyLowerValueToCurrentValue();
			break;
		case MotionEvent.ACTION_UP:
			// End of the gesture: highlights and mappings are cleared, so values change again only
			// after a new down event.
			ok = true;

			for (GraphSliderThumb c : thumbs) {
				c.highlighted = false;
			}
			clearCirclePointer();
			invalidate();
			copyLowerValueToCurrentValue();
			break;
		}

		// A down that misses every thumb returns false unless the base View handles it, and then
		// the rest of that gesture is not delivered to this view.
		return super.onTouchEvent(event) || ok;
	}

	private void copyLowerValueToCurrentValue() {
		axis.currentSelectedValue = axis.lowerValue;
	}
	
	private void position(GraphSliderThumb circle) {
		if (orientation == GraphAxisOrientation.HORIZONTAL) {
			circle.centerX = calculateThumbXPosition(circle.value);
		} else {
			circle.centerY = calculateThumbYPosition(circle.value);
		}
	}

	/**
	 * Returns early without an axis, a lower value or a thumb. It clamps between limitingMinimum
	 * and limitingMaximum, a missing limit counting as 0. The upper bound is replaced by the upper
	 * value, or by the right axis's lower value when graph.middle is set. It then rounds to the
	 * nearest lowerStep. Example: limits 16 to 30, upper 24, step 0.5; 25.3 clamps to 24, and 18.2
	 * gives round(36.4) = 36, times 0.5 = 18.
	 */
	public void setLowerValue(float x) {
		if (this.axis == null || this.axis.lowerValue == null || thumbs.size() < 1)
			return;

		this.axis.lowerValue = x;

		float min = this.axis.limitingMinimum != null ? this.axis.limitingMinimum : 0;
		float max = this.axis.limitingMaximum != null ? this.axis.limitingMaximum : 0;

		if (this.axis.upperValue != null) {
			if (graph.middle) {
				max = graph.rightAxis.lowerValue;
			} else {
				max = this.axis.upperValue;
			}
		}
		// If min exceeds max, the result is max.
		x = Math.min(Math.max(x, min), max);
		x = Math.round(x / this.axis.lowerStep) * this.axis.lowerStep;
		thumbs.get(0).value = x;
		this.axis.lowerValue = x;
	}

	/**
	 * Works like setLowerValue for the second thumb. The lower bound is replaced by the lower
	 * value, or by the right axis's lower value when graph.middle is set, and the result snaps to
	 * the nearest upperStep. Max is applied first here, so if min exceeds max, the result is min.
	 */
	private void setUpperValue(float x) {
		// Unlike the lower setter, a missing limitingMinimum or limitingMaximum leaves that side
		// unbounded.
		if (this.axis == null || this.axis.upperValue == null ||thumbs.size() < 2)
			return;

		this.axis.upperValue = x;

		float min = this.axis.limitingMinimum != null ? this.axis.limitingMinimum : Float.NEGATIVE_INFINITY;
		float max = this.axis.limitingMaximum != null ? this.axis.limitingMaximum : Float.POSITIVE_INFINITY;

		if (this.axis.lowerValue != null) {
			if (graph.middle) {
				min = graph.rightAxis.lowerValue;
			} else {
				min = this.axis.lowerValue;
			}
		}
		
		x = Math.max(Math.min(x, max), min);
		x = Math.round(x / this.axis.upperStep) * this.axis.upperStep;
		thumbs.get(1).value = x;
		this.axis.upperValue = x;
	}

	// sets up the thumb coordinates on the specific axis, selected by X/Y if one
	// of them are changed
	private void updateCoordinates(GraphSliderThumb thumb, float x, float y) {
		if (orientation == GraphAxisOrientation.HORIZONTAL) {
			thumb.centerX = x;
		} else {
			thumb.centerY = y;
		}
	}

	/**
	 * Returns the first thumb, lower before upper, whose hit box strictly contains the point. The
	 * box is set only in draw, so a thumb that was never drawn has zero bounds and cannot be hit.
	 */
	private GraphSliderThumb getTouchedThumb(float downX, float downY) {
		GraphSliderThumb result = null;
		Iterator<GraphSliderThumb> it = thumbs.iterator();

		while (it.hasNext()) {
			GraphSliderThumb circle = it.next();
			if (downX > circle.left && downX < circle.right && downY > circle.top && downY < circle.bottom) {
				result = circle;
				break;
			}
		}

		return result;
	}

	private void clearCirclePointer() {
		thumbPointer.clear();
	}

	/**
	 * Thumbs are created only while the list is empty, so a later call with another axis keeps the
	 * old thumbs; reset empties the list to rebuild them. The graph has to be stored before the
	 * factory runs, because thumb positions are computed through graph.positionCalculator.
	 */
	public void setAxis(Graph graph, GraphAxis axis) {
		this.graph = graph;
		this.axis = axis;
		if (axis != null && thumbs.size() == 0) {
			// init thumbs
			GraphSliderThumb thumb = GraphSliderThumbFactory.create(this, axis.lowerTextColor, axis.lowerValue);
			thumbs.add(thumb);
			if (axis.upperValue != null) {
				thumb = GraphSliderThumbFactory.create(this, axis.upperTextColor, axis.upperValue);
				thumbs.add(thumb);
			}
		}
	}

	/**
	 * Adds the same widthInDp shift that the horizontal track uses, so thumbs line up with the
	 * track.
	 */
	public float calculateThumbXPosition(Float value) {
		return graph.positionCalculator.calculateOnXAxis(value) + widthInDp;
	}

	public float calculateThumbYPosition(Float value) {
		return graph.positionCalculator.calculateOnYAxis(value);
	}

	public boolean isLowerThumbHighlighted() {
		if (thumbs.size() > 0) {
			return thumbs.get(0).highlighted;
		}
		return false;
	}

	/**
	 * Rebuilds the thumbs from the given axis and redraws; the pointer mappings are left as they
	 * are.
	 */
	public void reset(Graph g, GraphAxis axis) {
		thumbs = new LinkedList<GraphSliderThumb>();
		setAxis(g, axis);
		invalidate();
	}
	
	public GraphAxisOrientation getOrientation() {
		return orientation;
	}
}
