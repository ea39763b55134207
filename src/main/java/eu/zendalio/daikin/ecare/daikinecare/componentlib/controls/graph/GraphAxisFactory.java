/*
 * Builds the four GraphAxis objects of a Graph from its axis settings and stores them in the
 * graph's axis fields. A field is left null when its settings are absent. Each axis gets an anchor
 * point from the graph area's edges, an orientation and a slider side. The left and right axes are
 * coupled: each takes its initial limits from the other side's selected setting value, and each
 * valueChanged callback rewrites the other axis's limitingMinimum or limitingMaximum according to
 * the graph's cooling, curved and middle flags. Every callback ends with graph.invalidate(), so
 * the graph redraws after any change.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

public class GraphAxisFactory {

    /**
     * The order of the four calls does not affect the coupling. Initial limits come from settings,
     * not from built axes, and the callbacks read graph.leftAxis and graph.rightAxis only when
     * they fire, after all four fields are set. Only the left axis callback captures the sliders.
     */
    public void createAll(final Graph graph, final GraphSlider leftSlider, final GraphSlider rightSlider) {
        graph.leftAxis = createLeftAxis(graph, leftSlider, rightSlider);
        graph.rightAxis = createRightAxis(graph);
        graph.topAxis = createTopAxis(graph);
        graph.bottomAxis = createBottomAxis(graph);
    }

    private GraphAxis createRightAxis(final Graph graph) {
        GraphAxisControlSetting rightSetting = graph.rightAxisSetting;
        if (rightSetting == null) {
            return null;
        }

        // Anchored at the graph area's right edge and top edge; the right axis takes a single
        // setting, so its second setting slot is null.
        GraphAxis newAxis = new GraphAxis(
                rightSetting,
                null,
                graph.getGraphAreaXPosition() + graph.getGraphAreaWidth(),
                graph.getGraphAreaYPosition(),
                GraphAxisOrientation.VERTICAL,
                graph.rightSliderColor,
                GraphSliderPosition.RIGHT,
                graph);

        // Handle minimum/maximum limits based on the left axis settings
        if (graph.leftAxisLowerSetting != null) {
            // selectedValue is parsed as a float, so a non-numeric string throws
            // NumberFormatException here. In cooling or middle mode the left lower value becomes
            // the right axis's floor; otherwise it becomes its ceiling.
            String lowerValue = graph.leftAxisLowerSetting.selectedValue;
            if (graph.cooling || graph.middle) {
                newAxis.limitingMinimum = new Float(lowerValue);
            } else {
                newAxis.limitingMaximum = new Float(lowerValue);
            }
        }
        // In middle mode the left upper value also caps the right axis, so the right axis is
        // bounded on both sides by the left axis's two values.
        if (graph.leftAxisUpperSetting != null && graph.middle) {
            String upperValue = graph.leftAxisUpperSetting.selectedValue;
            newAxis.limitingMaximum = new Float(upperValue);
        }

        newAxis.valueChanged = new GraphAxisValueChangedInterface() {
            @Override
            public void onValueChanged(GraphAxis updatedAxis) {
                // Nothing is adjusted until the right axis has a lower value and a left axis
                // exists; in middle mode this callback changes no limits and only redraws.
                if (updatedAxis.lowerValue != null && graph.leftAxis != null) {
                    // Set limits for left axis
                    if (graph.cooling) {
                        if (graph.curved) {
                            // Lowers the left ceiling by how far the right lower value sits above
                            // the left lower value; a null left lower value counts as 0. Example:
                            // right lower 25, left lower 20 and left maximum 60 give a change of 5
                            // and a limitingMaximum of 55.
                            float currentRightLowerChange = updatedAxis.lowerValue - (graph.leftAxis.lowerValue != null ? graph.leftAxis.lowerValue : 0);
                            graph.leftAxis.limitingMaximum = graph.leftAxis.maximum - currentRightLowerChange;
                        } else {
                            // Without curved mode, the right lower value is directly the highest
                            // value the left axis may take.
                            graph.leftAxis.limitingMaximum = updatedAxis.lowerValue;
                        }
                    } else if (!graph.middle) {
                        // In the remaining non-cooling, non-middle case the right lower value
                        // becomes the left axis's floor. This mirrors the left callback, which
                        // makes the left lower value the right axis's ceiling.
                        graph.leftAxis.limitingMinimum = updatedAxis.lowerValue;
                    }
                }
                // Force update everything
                graph.invalidate();
            }
        };

        return newAxis;
    }

    private GraphAxis createBottomAxis(final Graph graph) {
        GraphAxisControlSetting bottomSettingLeft = graph.bottomAxisLowerSetting;
        GraphAxisControlSetting bottomSettingRight = graph.bottomAxisUpperSetting;
        if (bottomSettingLeft == null && bottomSettingRight == null) {
            return null;
        }

        GraphAxisControlSetting configLower;
        GraphAxisControlSetting configUpper;
        // Only the bottom lower setting decides the branch. When it is set, both settings are
        // passed as they are, and the upper one may be null. When only the upper one exists, it
        // moves into the first slot and the axis is built with a single setting.
        if (bottomSettingLeft != null) {
            configLower = graph.bottomAxisLowerSetting;
            configUpper = graph.bottomAxisUpperSetting;
        } else if (graph.bottomAxisUpperSetting != null) {
            configLower = graph.bottomAxisUpperSetting;
            configUpper = null;
        } else {
            configLower = null;
            configUpper = null;
        }

        // Anchored at the graph area's left edge and bottom edge. Its callback only redraws and
        // sets no limits on other axes.
        GraphAxis newAxis = new GraphAxis(
                configLower,
                configUpper,
                graph.getGraphAreaXPosition(),
                graph.getGraphAreaYPosition() + graph.getGraphAreaHeight(),
                GraphAxisOrientation.HORIZONTAL,
                graph.bottomSliderColor,
                GraphSliderPosition.BOTTOM,
                graph);

        newAxis.valueChanged = new GraphAxisValueChangedInterface() {
            @Override
            public void onValueChanged(GraphAxis updatedAxis) {
                graph.invalidate();
            }
        };

        return newAxis;
    }

    private GraphAxis createTopAxis(final Graph graph) {
        GraphAxisControlSetting topSetting = graph.topAxisSetting;
        if (topSetting == null) {
            return null;
        }

        // Anchored at the area's left edge and at y 0, the top of the view, with one setting; like
        // the bottom axis, a change here only triggers a redraw.
        GraphAxis newAxis = new GraphAxis(
                topSetting,
                null,
                graph.getGraphAreaXPosition(),
                0,
                GraphAxisOrientation.HORIZONTAL,
                graph.topSliderColor,
                GraphSliderPosition.TOP,
                graph);

        newAxis.valueChanged = new GraphAxisValueChangedInterface() {
            @Override
            public void onValueChanged(GraphAxis updatedAxis) {
                graph.invalidate();
            }
        };

        return newAxis;
    }

    private GraphAxis createLeftAxis(final Graph graph, final GraphSlider leftSlider, final GraphSlider rightSlider) {
        GraphAxisControlSetting leftSettingLeft = graph.leftAxisLowerSetting;
        GraphAxisControlSetting leftSettingRight = graph.leftAxisUpperSetting;
        if (leftSettingLeft == null && leftSettingRight == null) {
            return null;
        }

        GraphAxisControlSetting configLower;
        GraphAxisControlSetting configUpper;
        // Same slot selection as the bottom axis: a lone upper setting is moved into the first
        // slot.
        if (leftSettingLeft != null) {
            configLower = graph.leftAxisLowerSetting;
            configUpper = graph.leftAxisUpperSetting;
        } else if (graph.leftAxisUpperSetting != null) {
            configLower = graph.leftAxisUpperSetting;
            configUpper = null;
        } else {
            configLower = null;
            configUpper = null;
        }

        // Anchored at x 0 and the graph area's top, so the left axis sits left of the area while
        // the right axis sits on its right edge.
        GraphAxis newAxis = new GraphAxis(
                configLower,
                configUpper,
                0,
                graph.getGraphAreaYPosition(),
                GraphAxisOrientation.VERTICAL,
                graph.leftSliderColor,
                GraphSliderPosition.LEFT,
                graph);

        // Handle minimum limit based on the right axis setting
        if (!graph.cooling && !graph.middle && graph.rightAxisSetting != null) {
            // Outside cooling and middle mode, the right axis's selected value is this axis's
            // floor; Float.valueOf throws NumberFormatException on a non-numeric string.
            newAxis.limitingMinimum = Float.valueOf(graph.rightAxisSetting.selectedValue);
        }

        newAxis.valueChanged = new GraphAxisValueChangedInterface() {
            @Override
            public void onValueChanged(GraphAxis updatedAxis) {
                if (updatedAxis.lowerValue != null && graph.rightAxis != null) {
                    if (graph.cooling) {
                        // Set limits for right axis
                        graph.rightAxis.limitingMinimum = updatedAxis.lowerValue;

                        // Snapshots of each axis's currentSelectedValue, or null when one is
                        // missing; both must be present for the curved adjustment below.
                        Float currentLowerValueRight = (graph.rightAxis != null && graph.rightAxis.currentSelectedValue != null ? graph.rightAxis.currentSelectedValue : null);
                        Float currentLowerValueLeft = (graph.leftAxis != null && graph.leftAxis.currentSelectedValue != null ? graph.leftAxis.currentSelectedValue : null);

                        if (graph.curved && //Values are connected
                                leftSlider.isLowerThumbHighlighted() && //Moving lower thumb on left axis
                                graph.rightAxis != null && graph.rightAxis.lowerValue != null && //Lower value on right axis is set
                                (currentLowerValueRight != null && currentLowerValueLeft != null) // Current values available
                        ) {
                            // Calculate difference between current values to know whether the right lower value must be moved down (if left value is moved down) or up
                            //  Always to same direction to keep right lower value as low as possible
                            float currentRightLowerChange = currentLowerValueLeft - updatedAxis.lowerValue;
                            // The right lower value moves by the same amount and in the same
                            // direction as the left thumb. Example: a left current value of 40
                            // dragged to 38 gives a change of 2, so a right current value of 30
                            // becomes 28.
                            Float newValue = currentLowerValueRight - currentRightLowerChange;
                            graph.rightAxis.lowerValue = newValue;

                            // Update slider
                            if (rightSlider != null) {
                                // The right slider is reset from the changed axis so its thumb
                                // shows the new lower value; a null slider just skips this step.
                                rightSlider.reset(graph, graph.rightAxis);
                            }
                        }

                        if (updatedAxis.upperValue != null) {
                            // Take the difference between upper and lower and move the upper axis so that the differnce is the same as left axis limits
                            graph.rightAxis.limitingMaximum = graph.getYAxisMaximum() + updatedAxis.lowerValue - updatedAxis.upperValue;
                        }
                    } else if (graph.middle) {
                        // In middle mode the right axis is confined between the left axis's lower
                        // and upper values.
                        graph.rightAxis.limitingMaximum = updatedAxis.upperValue;
                        graph.rightAxis.limitingMinimum = updatedAxis.lowerValue;
                    } else {
                        // Set limits for right axis
                        graph.rightAxis.limitingMaximum = updatedAxis.lowerValue;
                    }
                }
                // Force update everything
                graph.invalidate();
            }
        };

        return newAxis;
    }
}
