package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.AdditionalInformationComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.EdoctorPdfWrapper;

/**
 * No manual was found for the session's units: only the cheat sheet and the business portal are
 * offered.
 */
public class EdoctorNoManual extends BaseActivity implements AdditionalInformationComponent.AdditionalInformationDelegate {
    private String cheatSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor_no_manual);
        setTitle(R.string.title_edoctor);

        Intent intent = getIntent();
        cheatSheet = IntentExtra.getCheatSheet(intent);
        AdditionalInformationComponent additionalInformation = findViewById(R.id.additionalInformation);
        additionalInformation.load(this, IntentExtra.getBusinessPortalLinks(intent), true, cheatSheet);
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void searchTechnicalInfo() {
    }

    @Override
    public void openCheatsheet() {
        EdoctorPdfWrapper.Shared().prepareAndOpenPdf(this, cheatSheet);
    }
}
