package eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.components.RecentConfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationOverview;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationRecentApiResponse;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationSearchApiResponse;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.services.EconfigurationServiceHeaderFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry of the e-configurator (its tab of the bottom navigation): search a model to configure, or
 * reopen a recent configuration.
 */
public class EconfiguratorOverviewActivity extends BaseBottomNavigationActivity {
    private static final String TAG = "EconfiguratorOverview";

    private LinearLayout searchResults;
    private LinearLayout recentConfigurations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_econfigurator_overview);
        setTitle(R.string.title_econfigurator);
        loadNavigation();
        navigation.getMenu().findItem(R.id.navigation_econfigurator).setChecked(true);

        searchResults = findViewById(R.id.searchResults);
        recentConfigurations = findViewById(R.id.recentConfigurations);

        EditText searchField = findViewById(R.id.searchField);
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(view.getText().toString());
                return true;
            }
            return false;
        });

        loadRecentConfigurations();
    }

    public void search(String query) {
        ApiProvider.econfigurationService().search(query).enqueue(new Callback<EconfigurationSearchApiResponse>() {
            @Override
            public void onResponse(Call<EconfigurationSearchApiResponse> call, Response<EconfigurationSearchApiResponse> response) {
                searchResults.removeAllViews();
                if (response.body() == null || response.body().results == null) {
                    return;
                }
                for (String model : response.body().results) {
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.component_econfig_model_row, searchResults, false);
                    row.setText(model);
                    row.setOnClickListener(v -> openModel(model));
                    searchResults.addView(row);
                }
            }

            @Override
            public void onFailure(Call<EconfigurationSearchApiResponse> call, Throwable t) {
                Log.e(TAG, "model search failed", t);
            }
        });
    }

    /**
     * A model chosen from the search starts a new configuration, without installation or tank.
     */
    private void openModel(String model) {
        EconfigurationStateManager.setInstallationId("");
        EconfigurationStateManager.modelNumber = model;
        EconfigurationStateManager.hasTank = null;
        EconfigurationStateManager.tankNumber = null;
        startActivity(new Intent(this, EconfigLaunchActivity.class));
    }

    private void loadRecentConfigurations() {
        ApiProvider.econfigurationService().recent(EconfigurationServiceHeaderFactory.create()).enqueue(new Callback<EconfigurationRecentApiResponse>() {
            @Override
            public void onResponse(Call<EconfigurationRecentApiResponse> call, Response<EconfigurationRecentApiResponse> response) {
                recentConfigurations.removeAllViews();
                if (response.body() == null || response.body().configurations == null) {
                    return;
                }
                for (EconfigurationOverview overview : response.body().configurations) {
                    RecentConfiguration row = new RecentConfiguration(EconfiguratorOverviewActivity.this);
                    row.load(overview);
                    recentConfigurations.addView(row);
                }
            }

            @Override
            public void onFailure(Call<EconfigurationRecentApiResponse> call, Throwable t) {
                Log.e(TAG, "loading recent configurations failed", t);
            }
        });
    }
}
