package eu.zendalio.daikin.ecare.daikinecare.general.activities;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfiguratorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;

/**
 * A screen with the bottom navigation (id navigation, menu navigation) between home, the
 * installations, the e-configurator and e-doctor. Each screen marks its own tab as checked.
 */
public class BaseBottomNavigationActivity extends BaseActivity {


    protected BottomNavigationView navigation;

    /**
     * Call after setContentView.
     */
    public void loadNavigation() {
        navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent(this, HomeActivity.class);
                // Back to the home screen already in the stack rather than a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                open(intent);
            } else if (itemId == R.id.navigation_myinstallations) {
                showMyInstallations();
            } else if (itemId == R.id.navigation_econfigurator) {
                showEconfigurator();
            } else if (itemId == R.id.navigation_edoctor) {
                showEdoctor();
            }
            // The screen that opens checks its own tab.
            return false;
        });
    }

    public void showMyInstallations() {
        open(new Intent(this, InstallationsPreselectActivity.class));
    }

    public void showEconfigurator() {
        open(new Intent(this, EconfiguratorOverviewActivity.class));
    }

    public void showEdoctor() {
        open(new Intent(this, EdoctorOverviewActivity.class));
    }

    /**
     * A tab of the screen already shown opens nothing.
     */
    private void open(Intent intent) {
        if (getClass().getName().equals(intent.getComponent().getClassName())) {
            return;
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
