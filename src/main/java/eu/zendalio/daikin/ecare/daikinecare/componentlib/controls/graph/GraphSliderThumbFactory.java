/*
 * Creates a thumb on a slider's track. Along the track it sits at the value's position; across the
 * track it sits at sliderLayerMargin plus half of sliderLayerSize. Null color or value throws on
 * unboxing.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public class GraphSliderThumbFactory {

	public static GraphSliderThumb create(GraphSlider slider, Integer color, Float value) {
		if (slider.getOrientation() == GraphAxisOrientation.HORIZONTAL) {
			return new GraphSliderThumb(
					slider.calculateThumbXPosition(value), 
					GraphSlider.sliderLayerMargin + (GraphSlider.sliderLayerSize / 2), 
					color, value);
		} else {
			return new GraphSliderThumb(
					GraphSlider.sliderLayerMargin + (GraphSlider.sliderLayerSize / 2), 
					slider.calculateThumbYPosition(value), 
					color, value);
		}
	}

}
