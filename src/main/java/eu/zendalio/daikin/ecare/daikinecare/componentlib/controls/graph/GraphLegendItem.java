/*
 * A serializable pair of a drawable resource id and a label text, shown as one cell by
 * GraphLegend.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import java.io.Serializable;

public class GraphLegendItem implements Serializable {

	public int image;
	public String text;
	
	public GraphLegendItem(int image, String text) {
		this.image = image;
		this.text = text;
	}
	
}
