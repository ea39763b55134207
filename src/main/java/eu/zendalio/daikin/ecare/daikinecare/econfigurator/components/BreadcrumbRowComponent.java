/*
 * Renders one breadcrumb row as an inflated layout with a place label, a name and a collapsible
 * list of its settings. setRow fills the labels and adds one BreadcrumbRowSettingComponent per
 * setting, optionally only the changed ones. init wires the header so that a tap shows or hides
 * the details and turns the expand arrow.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.BreadcrumbRow;

public class BreadcrumbRowComponent extends LinearLayout {
    public BreadcrumbRowComponent(Context context) {
        super(context);
        init();
    }

    public BreadcrumbRowComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public BreadcrumbRowComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * With changedOnly true, only settings whose hasChanged is set get a view, so a row whose
     * settings are all unchanged keeps a visible but empty container.
     */
    public void setRow(BreadcrumbRow row, boolean changedOnly) {
        TextView placeLabel = (TextView) findViewById(R.id.placeLabel);
        placeLabel.setText(row.breadCrumbPlace);

        TextView nameLabel = (TextView) findViewById(R.id.nameLabel);
        nameLabel.setText(row.name);

        LinearLayout settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);

        // An empty settings array hides the container and returns before the loop.
        if (row.settings.length == 0) {
            settingsContainer.setVisibility(GONE);
            return;
        }

        for (BreadcrumbRow setting : row.settings) {
            if (changedOnly && !setting.hasChanged) {
                continue;//Skip add this setting to the breadcrumb UI
            }

            // Each child takes its text and colors from setData and is appended in the order of
            // row.settings.
            BreadcrumbRowSettingComponent component = new BreadcrumbRowSettingComponent(getContext());
            component.setData(setting);
            settingsContainer.addView(component);
        }
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_breadcrumb_row, this);

        final ImageButton expandButton = (ImageButton)findViewById(R.id.expandButton);
        LinearLayout headerRow = (LinearLayout)findViewById(R.id.headerRow);
        headerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout detailContainer = (LinearLayout)findViewById(R.id.detailContainer);
                // Expanded shows the arrow at rotation 0 and collapsed at 180; the first state of
                // the details comes from the layout, not from this code.
                if (detailContainer.getVisibility() == GONE) {
                    detailContainer.setVisibility(VISIBLE);
                    expandButton.setRotation(0);
                } else {
                    detailContainer.setVisibility(GONE);
                    expandButton.setRotation(180);
                }
            }
        });
    }
}
