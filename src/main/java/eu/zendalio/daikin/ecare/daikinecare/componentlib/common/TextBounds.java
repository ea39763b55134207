/*
 * Width and height of measured text, as filled by CanvasDpHelper.getTextBounds after dividing by
 * density.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

public class TextBounds {
    public float width;
    public float height;
}
