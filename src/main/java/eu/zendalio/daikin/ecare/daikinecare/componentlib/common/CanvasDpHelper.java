/*
 * Scales drawing calls and touch coordinates by the display density, so callers work in
 * density-independent units while the Canvas receives pixels. Each draw method sends every
 * coordinate through convertToDp before delegating to Canvas. The motion-event and text-bounds
 * helpers divide by density to go back the other way. The density is read from the application
 * context on every call rather than cached.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class CanvasDpHelper {

    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(convertToDp(cx),
                convertToDp(cy),
                convertToDp(radius),
                paint);
    }

    public static void drawRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(convertToDp(left),
                convertToDp(top),
                convertToDp(right),
                convertToDp(bottom),
                paint);
    }

    public static void drawRoundedRect(Canvas canvas, float left, float top, float right, float bottom, float roundCorner, Paint paint) {
        // The float-coordinate drawRoundRect exists only from API 21, so older devices draw a
        // square-cornered rectangle instead.
        if (Build.VERSION.SDK_INT >= 21) {
            // The corner radius is passed to the Canvas unscaled, unlike the four edges.
            canvas.drawRoundRect(convertToDp(left),
                    convertToDp(top),
                    convertToDp(right),
                    convertToDp(bottom),
                    roundCorner,
                    roundCorner,
                    paint);
        } else {
            canvas.drawRect(convertToDp(left),
                    convertToDp(top),
                    convertToDp(right),
                    convertToDp(bottom),
                    paint);
        }
    }

    public static void drawLine(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
        canvas.drawLine(convertToDp(x0),
                convertToDp(y0),
                convertToDp(x1),
                convertToDp(y1),
                paint);
    }

    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text,
                convertToDp(x),
                convertToDp(y),
                paint);
    }

    public static float getXFromMotionEvent(MotionEvent event) {
        // The cast truncates the touch position to a whole pixel before dividing, e.g. x 101.7 at
        // density 2.0 gives 101 / 2 = 50.5.
        return convertToPixels((int)event.getX());
    }

    public static float getYFromMotionEvent(MotionEvent event) {
        return convertToPixels((int)event.getY());
    }

    /**
     * Divides by density, the inverse of convertToDp: 30 pixels at density 1.5 gives 20.
     */
    public static float convertToPixels(float valueDp) {
        return valueDp / getDensity();
    }

    /**
     * Same multiplication as convertToDp.
     */
    public static float getTextSize(float pixels) {
        return pixels * getDensity();
    }

    public static TextBounds getTextBounds(String text, Paint paint) {
        float textWidth;
        float textHeight;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Dividing by density puts the measured size in the same units the draw methods accept.
        float density = CanvasDpHelper.getDensity();
        textWidth = bounds.width() / density;
        textHeight = bounds.height() / density;

        TextBounds textBounds = new TextBounds();
        textBounds.width = textWidth;
        textBounds.height = textHeight;

        return textBounds;
    }

    /**
     * Multiplies by density, turning units into Canvas pixels: 20 at density 1.5 gives 30.
     */
    public static float convertToDp(float pixels) {
        return pixels * getDensity();
    }

    private static float getDensity() {
        return MyApplication.getAppContext().getResources().getDisplayMetrics().density;
    }
}
