package eu.zendalio.daikin.ecare.daikinecare.general.activities;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.zendalio.daikin.ecare.daikinecare.R;

/**
 * A screen with the bottom navigation (id navigation, menu navigation) between home, the
 * installations, the e-configurator and e-doctor. Each screen marks its own tab as checked.
 */
public class BaseBottomNavigationActivity extends BaseActivity {

    // The tab screens are named rather than referenced, as they live in the packages of the
    // other sections.
    private static final String HOME = "eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity";
    private static final String MY_INSTALLATIONS = "eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity";
    private static final String ECONFIGURATOR = "eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfiguratorOverviewActivity";
    private static final String EDOCTOR = "eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity";

    protected BottomNavigationView navigation;

    /**
     * Call after setContentView.
     */
    public void loadNavigation() {
        navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent().setClassName(this, HOME);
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
        open(new Intent().setClassName(this, MY_INSTALLATIONS));
    }

    public void showEconfigurator() {
        open(new Intent().setClassName(this, ECONFIGURATOR));
    }

    public void showEdoctor() {
        open(new Intent().setClassName(this, EDOCTOR));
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
