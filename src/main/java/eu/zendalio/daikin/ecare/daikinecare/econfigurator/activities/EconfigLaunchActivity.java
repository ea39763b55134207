package eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities;

import android.content.Intent;
import android.os.Bundle;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

/**
 * Loads the configuration of the installation and model already set in
 * EconfigurationStateManager (no extras), then hands over to RootContainer.
 */
public class EconfigLaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_econfig_launch);
        setTitle(R.string.title_econfigurator);

        EconfigurationStateManager.update(this, () -> {
            startActivity(new Intent(this, RootContainer.class));
            finish();
        });
    }
}
