/*
 * Shows a graph with a title, a legend and an edit button. prepareControl fills in the title and
 * builds legend entries from the configured setting names, while init inflates the layout and
 * wires the button. Tapping edit copies the graph's current axis settings, flags and colours, plus
 * the legend, into a GraphConfiguration. It then starts the EditableGraph screen with that
 * configuration and expects a result.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ConfigurableControl;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.ControlConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ControlSetting;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;

import java.util.LinkedList;

public class GraphControl extends ConfigurableControl {
    protected Graph mGraph;
    /**
     * Filled by prepareControl and reused by the edit button, so the editor receives the same
     * legend the control shows.
     */
    protected LinkedList<GraphLegendItem> legendItems = new LinkedList<>();
    protected TextView mTitleTextView;
    private String sectionTitle;

    @Override
    public ConfigurableControl prepareControl(ControlConfiguration controlConfiguration) {
        TextView text = findViewById(R.id.title);

        // label must not be null; an empty label hides the title with GONE, so it takes up no
        // space.
        if (controlConfiguration.label.isEmpty()) {
            text.setVisibility(GONE);
        } else {
            text.setVisibility(VISIBLE);
            text.setText(controlConfiguration.label);
        }

        sectionTitle = controlConfiguration.sectionTitle;

        if(controlConfiguration.settings != null) {
            // Each setting adds at most one legend entry, chosen by the first matching name
            // suffix. Names that match no suffix add nothing, and two settings with the same
            // suffix add two identical entries. The list is not cleared here, so repeated calls
            // append to it.
            for (ControlSetting controlSetting : controlConfiguration.settings) {
                if(controlSetting.name.endsWith("TemperatureEco")) {
                    legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_eco, "Eco-mode"));
                } else if(controlSetting.name.endsWith("TemperatureComfort")) {
                    legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_water, "Comfort-mode"));
                } else if(controlSetting.name.endsWith("TemperatureOff")) {
                    legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_off, "Heating off temperature"));
                } else if(controlSetting.name.endsWith("TemperatureReheat")) {
                    legendItems.add(new GraphLegendItem(R.drawable.ic_graph_legend_reheat, "Reheat"));
                }
            }
        }

        GraphLegend legend = findViewById(R.id.legend);
        // The legend gets an array built from the list as it is at this moment.
        legend.setItems(legendItems.toArray(new GraphLegendItem[legendItems.size()]));

        return this;
    }

    public GraphControl(Context context) {
        super(context);
    }

    public GraphControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Inflation must come before the findViewById calls, which look up views inside the
        // inflated layout; prepareControl also relies on it for the title and legend.
        LayoutInflater.from(getContext()).inflate(R.layout.control_graph, this);
        this.mTitleTextView = findViewById(R.id.title);
        this.mGraph = findViewById(R.id.graph);

        Button editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();

                Intent graphIntent = new Intent(context, EditableGraph.class);

                // The configuration is built at tap time, not when the control is prepared, so it
                // carries the graph's values at that moment.
                GraphConfiguration config = new GraphConfiguration();
                config.leftAxisLowerSetting = mGraph.leftAxisLowerSetting;
                config.leftAxisUpperSetting = mGraph.leftAxisUpperSetting;
                config.rightAxisSetting = mGraph.rightAxisSetting;
                config.bottomAxisLowerSetting = mGraph.bottomAxisLowerSetting;
                config.bottomAxisUpperSetting = mGraph.bottomAxisUpperSetting;
                config.topAxisSetting = mGraph.topAxisSetting;
                config.topSliderColor = mGraph.topSliderColor;
                config.bottomSliderColor = mGraph.bottomSliderColor;
                config.leftSliderColor = mGraph.leftSliderColor;
                config.rightSliderColor = mGraph.rightSliderColor;
                config.curved = mGraph.curved;
                config.cooling = mGraph.cooling;
                config.middle = mGraph.middle;
                config.sectionTitle = sectionTitle;
                config.legendItems = legendItems.toArray(new GraphLegendItem[legendItems.size()]);
                config.showTopAxisFromRightToLeft = mGraph.showTopAxisFromRightToLeft;

                graphIntent.putExtra(IntentKey.GraphConfiguration, config);

                // Without an Activity context the editor is not started and nothing happens on
                // tap; results come back under IntentCodes.UpdatedSettings.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(graphIntent, IntentCodes.UpdatedSettings);
                }
            }
        });
    }
}
