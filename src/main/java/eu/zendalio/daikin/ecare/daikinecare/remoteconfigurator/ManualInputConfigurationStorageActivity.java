/*
 * Shows the parameter checklist inside this screen's layout so the installer can key the changed
 * settings into the unit. Tapping Done moves on to the shared success screen.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.components.ParameterChecklistComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

/**
 * For entering the configuration on the unit by hand: lists the changed settings of the
 * parameter checklist. Done leads to the success screen, like the other ways of storing it.
 */
public class ManualInputConfigurationStorageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input_configuration_storage);
        setTitle(R.string.title_apply_configuration);

        ParameterChecklistComponent checklist = new ParameterChecklistComponent(this);
        LinearLayout container = findViewById(R.id.checklistContainer);
        // Index 1 places the checklist after the container's first child. ViewGroup throws if the
        // container holds no child yet.
        container.addView(checklist, 1);
        checklist.load(true);
    }

    public void onDoneClick(View view) {
        startActivity(new Intent(this, ConfigurationStorageSuccessActivity.class));
        // Finishing here keeps Back on the success screen from returning to this list.
        finish();
    }
}
