/*
 * Maps an axis value to a position inside the graph area by linear interpolation between the axis
 * minimum and maximum. The y result is flipped so larger values sit higher. Example: y range 10 to
 * 30, area height 200 at y 40, value 15 gives 200 - 10 * 5 + 40 = 190.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public class GraphValuePositionCalculator {

	private Graph graph;

	public GraphValuePositionCalculator(Graph graph) {
		this.graph = graph;
	}

	public float calculateOnYAxis(Float value) {
		float height = graph.getYAxisMaximum() - graph.getYAxisMinimum();

		// A zero range returns 1 instead of dividing by zero.
		if (height == 0) {
			return 1;
		}

		float unitHeight = graph.getGraphAreaHeight() / height;

		return (graph.getGraphAreaHeight() - (unitHeight * (value - graph.getYAxisMinimum()))) + graph.getGraphAreaYPosition();
	}

	public float calculateOnXAxis(Float value) {
		float width = graph.getXAxisMaximum() - graph.getXAxisMinimum();

		if (width == 0) {
			return 1;
		}

		float unitWidth = graph.getGraphAreaWidth() / width;
		
		return (unitWidth * (value - graph.getXAxisMinimum())) + graph.getGraphAreaXPosition();
	}
}
