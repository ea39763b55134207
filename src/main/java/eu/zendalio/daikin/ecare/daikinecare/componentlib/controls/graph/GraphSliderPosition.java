/*
 * Lists four sides: top, left, bottom and right.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public enum GraphSliderPosition {
	TOP, LEFT, BOTTOM, RIGHT
}
