package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchManager;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchScope;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.AdditionalInformationComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.ListItemTileComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceErrorListener;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.EdoctorPdfWrapper;

/**
 * The manual collection found for the session's units: one tile per scope it can be searched in,
 * and the technical documentation, cheat sheet and business portal.
 */
public class EdoctorSelectScopeActivity extends BaseActivity implements AdditionalInformationComponent.AdditionalInformationDelegate {
    private String sessionId;
    private String cheatSheet;
    private DelayedProgressBarComponent progressBar;
    private final ServiceErrorListener errorListener = message -> progressBar.showError(message);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor_select_scope);

        Intent intent = getIntent();
        sessionId = IntentExtra.getSessionId(intent);
        cheatSheet = IntentExtra.getCheatSheet(intent);
        setTitle(IntentExtra.getCollectionName(intent));
        progressBar = findViewById(R.id.progressBar);

        String[] scopes = IntentExtra.getAvailableScopes(intent);
        List<String> availableScopes = scopes == null ? List.of() : Arrays.asList(scopes);
        LinearLayout scopeList = findViewById(R.id.scopeList);
        // Error and symptom share one tile: the collection screen switches between them.
        LinkedHashSet<Integer> labels = new LinkedHashSet<>();
        for (String scope : availableScopes) {
            if (scope.equals(EdoctorSearchScope.TechnicalDocumentation)
                    || !labels.add(EdoctorSearchScope.getLocalizedScopeString(scope))) continue;
            ListItemTileComponent tile = new ListItemTileComponent(this);
            tile.setTitle(getString(EdoctorSearchScope.getLocalizedScopeString(scope)), AppCompatResources.getDrawable(this, R.drawable.ic_ico_manual_found));
            tile.setOnClickListener(v -> search(scope));
            scopeList.addView(tile);
        }

        AdditionalInformationComponent additionalInformation = findViewById(R.id.additionalInformation);
        additionalInformation.load(this, IntentExtra.getBusinessPortalLinks(intent),
                !availableScopes.contains(EdoctorSearchScope.TechnicalDocumentation), cheatSheet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.hideIfNotShowingError();
    }

    private void search(String scope) {
        progressBar.start();
        new EdoctorSearchManager(this).search(sessionId, scope, getApplication(), errorListener);
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void searchTechnicalInfo() {
        search(EdoctorSearchScope.TechnicalDocumentation);
    }

    @Override
    public void openCheatsheet() {
        EdoctorPdfWrapper.Shared().prepareAndOpenPdf(this, cheatSheet);
    }
}
