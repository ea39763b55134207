/*
 * Serializable snapshot of a graph's axis settings, mode flags, slider colours, title and legend,
 * passed as an intent extra so the editing screen can rebuild the same graph.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;

import java.io.Serializable;

public class GraphConfiguration implements Serializable {
	public GraphAxisControlSetting leftAxisLowerSetting;
	public GraphAxisControlSetting leftAxisUpperSetting;
	public GraphAxisControlSetting bottomAxisLowerSetting;
	public GraphAxisControlSetting bottomAxisUpperSetting;
	public GraphAxisControlSetting rightAxisSetting;
	public GraphAxisControlSetting topAxisSetting;
	/**
	 * These flags select which limit couplings GraphAxisFactory applies between the left and right
	 * axes.
	 */
	public boolean cooling = false;
	public boolean curved = false;
	public boolean middle = false;
	public int topSliderColor;
	public int bottomSliderColor;
	public int leftSliderColor;
	public int rightSliderColor;
	public String sectionTitle;
	public ControlSetting[] settings;
	public GraphLegendItem[] legendItems;
	public boolean showTopAxisFromRightToLeft = true;
}
