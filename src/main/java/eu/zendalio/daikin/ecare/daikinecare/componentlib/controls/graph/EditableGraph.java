/*
 * Activity for editing a graph described by a GraphConfiguration, which is read from the launching
 * intent's extras under IntentKey.GraphConfiguration. onCreate copies the configuration's axis
 * settings, slider colours and flags onto the Graph view. It then hides the sliders whose axis
 * settings are absent and hands all four sliders to the graph. Leaving through back press or the
 * back button returns RESULT_OK with graph.getSettings() under IntentKey.ChangedSettings. The
 * reset button calls reset on the graph and redraws it.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

public class EditableGraph extends BaseActivity {
    private static final String TAG = "EditableGraph";
    private Graph mGraph;
    private GraphSlider mLeftSlider;
    private GraphSlider mRightSlider;
    private GraphSlider mBottomSlider;
    private GraphSlider mTopSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editable_graph);

        // getExtras() returns null when the intent has no extras, so launching without the
        // configuration throws here.
        GraphConfiguration graphConfiguration = (GraphConfiguration) getIntent().getExtras().getSerializable(IntentKey.GraphConfiguration);

        mGraph = findViewById(R.id.graph);
        mGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mGraph.readOnly = false;
        mGraph.topAxisSetting = graphConfiguration.topAxisSetting;
        mGraph.bottomAxisLowerSetting = graphConfiguration.bottomAxisLowerSetting;
        mGraph.bottomAxisUpperSetting = graphConfiguration.bottomAxisUpperSetting;
        mGraph.leftAxisUpperSetting = graphConfiguration.leftAxisUpperSetting;
        mGraph.leftAxisLowerSetting = graphConfiguration.leftAxisLowerSetting;
        mGraph.rightAxisSetting = graphConfiguration.rightAxisSetting;
        mGraph.topSliderColor = graphConfiguration.topSliderColor;
        mGraph.bottomSliderColor = graphConfiguration.bottomSliderColor;
        mGraph.leftSliderColor = graphConfiguration.leftSliderColor;
        mGraph.rightSliderColor = graphConfiguration.rightSliderColor;
        mGraph.showTopAxisFromRightToLeft = graphConfiguration.showTopAxisFromRightToLeft;
        mGraph.cooling = graphConfiguration.cooling;
        mGraph.curved = graphConfiguration.curved;
        mGraph.middle = graphConfiguration.middle;

        mLeftSlider = findViewById(R.id.leftSlider);
        mTopSlider = findViewById(R.id.topSlider);
        mRightSlider = findViewById(R.id.rightSlider);
        mBottomSlider = findViewById(R.id.bottomSlider);

        // Must run after the axis settings are copied onto mGraph, because it decides visibility
        // from those fields.
        hideUnusedSliders();

        // Sliders are passed in left, top, right, bottom order, including any that were just
        // hidden.
        mGraph.setSliders(mLeftSlider, mTopSlider, mRightSlider, mBottomSlider);

        TextView title = findViewById(R.id.title);
        title.setText(graphConfiguration.sectionTitle);

        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setImageResource(R.drawable.ic_nav_regular_light_back);

        ImageButton resetButton = findViewById(R.id.resetButton);
        resetButton.setImageResource(R.drawable.ic_nav_regular_light_refresh);

        GraphLegend graphLegend = findViewById(R.id.legend);
        graphLegend.setItems(graphConfiguration.legendItems);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the graph's current settings, whether or not anything
        // was edited.
        Intent intent = new Intent();

        Graph graph = findViewById(R.id.graph);
        intent.putExtra(IntentKey.ChangedSettings, graph.getSettings());

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Public and taking the clicked View, the signature a layout onClick attribute requires.
     */
    public void onResetButtonClick(View view) {
        Graph graph = findViewById(R.id.graph);
        graph.reset();
        // invalidate schedules a redraw so the reset state becomes visible.
        graph.invalidate();
    }

    /**
     * Routes through onBackPressed so the button returns the same result as the system back
     * action.
     */
    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * The right and top sliders hide when their single setting is null. The bottom and left
     * sliders hide only when both their upper and lower settings are null, so either one being set
     * keeps the slider visible.
     */
    private void hideUnusedSliders() {
        if (mGraph.rightAxisSetting == null)
            mRightSlider.setVisibility(View.GONE);

        if (mGraph.bottomAxisUpperSetting == null && mGraph.bottomAxisLowerSetting == null)
            mBottomSlider.setVisibility(View.GONE);

        if (mGraph.leftAxisUpperSetting == null && mGraph.leftAxisLowerSetting == null)
            mLeftSlider.setVisibility(View.GONE);

        if (mGraph.topAxisSetting == null)
            mTopSlider.setVisibility(View.GONE);
    }
}
