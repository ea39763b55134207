/*
 * Shows a recent configuration as a tappable entry with its description and formatted date. load
 * stores the overview and fills the texts. Tapping the entry starts a session for that
 * installation in EconfigurationStateManager and opens EconfigLaunchActivity; until load has been
 * called, a tap does nothing.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.components;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfigLaunchActivity;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.RouterState;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationOverview;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class RecentConfiguration extends LinearLayout {
    private TextView modelNumberTextView;
    private TextView dateTextView;

    /**
     * Null until load; the click listener reads it at tap time, so a later load changes what a tap
     * opens.
     */
    private EconfigurationOverview configOverview;

    public RecentConfiguration(Context context) {
        super(context);
        init();
    }

    public void load(EconfigurationOverview configOverview) {
        this.configOverview = configOverview;

        // The description fills the model-number field and is also stored as modelNumber on tap.
        modelNumberTextView.setText(this.configOverview.description);
        dateTextView.setText(this.configOverview.getFormattedDate());
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_recent_configuration, this);

        modelNumberTextView = (TextView) findViewById(R.id.modelNumberTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);

        final LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (configOverview != null) {
                    // setInstallationId also clears the collected settings and resets the current
                    // page, so the launched session loads the default page of this installation.
                    EconfigurationStateManager.setInstallationId(configOverview.installationId);
                    EconfigurationStateManager.modelNumber = configOverview.description;
                    RouterState.currentEconfigurationPage = null;//Needed to load default page
                    Intent launchIntent = new Intent(MyApplication.getAppContext(), EconfigLaunchActivity.class);
                    // The application context is not an Activity, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(launchIntent);
                }
            }
        });

    }
}
