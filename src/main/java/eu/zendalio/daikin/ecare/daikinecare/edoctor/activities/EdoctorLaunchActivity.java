/*
 * Collects the units of an eDoctor session from QR scans, manual entry or edits, then starts the
 * diagnosis. Each new or edited unit goes into EdoctorSessionManager and triggers checkCapability.
 * That method either asks the API whether the professional has a capability for the latest unit's
 * material code, or goes straight to fetching product ranges. Without the capability the user is
 * sent to quick search. A product range response updates the session manager, after which the unit
 * list and header are rebuilt from it. The start button asks the session manager whether a session
 * can begin and then routes to scope selection or the no-manual screen, or shows a validation
 * error.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.CanStartEdoctorResult;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorQrCodeScannerCoordinator;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSessionManager;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.Router;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.ScanAdditionalComponent;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.SolutionUnitComponent;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareScannedUnit;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.services.EcareService;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationHeaderSingle;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.HasCapabilityResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EdoctorLaunchActivity extends BaseActivity {

    private static String TAG = "EdoctorLaunchActivity";

    private LinearLayout scannedUnitsLinearLayout;
    private DelayedProgressBarComponent progressBar;
    private NewInstallationHeaderSingle solutionHeader;
    private EdoctorQrCodeScannerCoordinator qrCodeScannerCoordinator;

    /**
     * Holds the scanned units and product range state; every rebuild of the list and header reads
     * from it.
     */
    private EdoctorSessionManager sessionManager = new EdoctorSessionManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor_launch);

        setTitle(R.string.edoctor_launch_title);
        // The placeholder is set before any unit is scanned.
        sessionManager.setNoManualsPlaceholderText(getString(R.string.no_matching_manuals_found));

        progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        solutionHeader = findViewById(R.id.solutionHeader);
        solutionHeader.setTitle(getString(R.string.documentation));
        // Filled from the empty session now, and again after each product range response.
        setHeaderUI();

        scannedUnitsLinearLayout = findViewById(R.id.scannedUnitsLinearLayout);

        // A new scan appends a unit. An edit first removes the replaced value when there is one,
        // then adds the new value. Both paths then check capability.
        qrCodeScannerCoordinator = new EdoctorQrCodeScannerCoordinator(new EdoctorQrCodeScannerCoordinator.ResultListener() {
            @Override
            public void onHandleNewUnit(QrCodeParser.QrCodeValue qrCodeValue) {
                sessionManager.addScannedUnitFrom(qrCodeValue);
                checkCapability();
            }

            @Override
            public void onHandleEditUnit(QrCodeParser.QrCodeValue qrCodeValue, QrCodeParser.QrCodeValue valueToBeReplaced) {
                if (valueToBeReplaced != null){
                    sessionManager.remove(valueToBeReplaced);
                }
                sessionManager.addScannedUnitFrom(qrCodeValue);
                checkCapability();
            }
        });
        // The scanner opens as soon as the screen is created.
        qrCodeScannerCoordinator.startScanner(this);


        createUI();
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent oIntent)
    {
        // Scanner and manual-entry results come back here, and the coordinator then calls the
        // listener above.
        qrCodeScannerCoordinator.handleResult(this, iRequestCode, iResultCode, oIntent);

        super.onActivityResult(iRequestCode, iResultCode, oIntent);
    }

    public void onStartEdoctorClicked(View view)
    {
        CanStartEdoctorResult result = sessionManager.canStartEdoctor(this);
        if (result.success){
            Router.goToSelectScope(this, sessionManager.getSearchRootParams());
            return;
        }
        // A failed result with reason NONE is treated as impossible and throws.
        switch (result.reason)
        {
            case NONE:
                throw new UnsupportedOperationException("The success case should have been handled by now.");
            case NO_MANUAL_FOUND:
                Router.goToNoManual(this, sessionManager.businessPortals, sessionManager.cheatSheet);
                break;
            case VALIDATION:
                progressBar.showError(result.errorMessage);
                break;
        }
    }

    private void checkCapability() {
        // Hiding before starting resets the progress bar for the new request.
        progressBar.hide();
        progressBar.start();

        User user = SettingsService.getUser();

        // The capability check applies only to users whose affiliate has a competence and
        // application restriction. All other users go straight to product ranges.
        if(user != null && user.AffiliateHasCompetencesAndApplicationsRestriction())
        {
            String token = SettingsService.getToken();

            List<EcareScannedUnit> units = sessionManager.getScannedUnits();

            final EdoctorLaunchActivity mainActivity = this;
            // The unit just added is the last one. This assumes at least one unit, which holds
            // after either scanner callback.
            ApiProvider.productNameService()
                    .hasCapability(user.professional.id, units.get(units.size() - 1).materialCode, token)
                    .enqueue(new Callback<HasCapabilityResult>() {
                        @Override
                        public void onResponse(Call<HasCapabilityResult> call,
                                               Response<HasCapabilityResult> response) {
                            // A failed HTTP response shows a server error, and product ranges are
                            // not fetched.
                            if(response == null || !response.isSuccessful())
                            {
                                progressBar.showError(getString(R.string.unknown_server_error));
                                Log.w(TAG, "has capability returned failed response: "+response.code()+" "+response.message());
                                return;
                            }

                            // With the capability, the progress bar keeps running until the
                            // product range request finishes.
                            if(response.body().has_capability)
                                getProductRanges();
                            else {
                                // without the capability, fall back to the quick search
                                Intent quickSearchIntent = new Intent(mainActivity, QuickSearchActivity.class);
                                startActivity(quickSearchIntent);
                                overridePendingTransition(0, 0);
                            }
                        }

                        @Override
                        public void onFailure(Call<HasCapabilityResult> call, Throwable t) {
                            // A cancelled call is left alone. Other failures rebuild the unit
                            // list and show an error.
                            if ( !call.isCanceled() ) {
                                createUI();
                                progressBar.showError(getString(R.string.unknown_server_error));
                            }
                        }
                    });
        }
        else
        {
            getProductRanges();
        }
    }

    /**
     * Requests product ranges for the units currently in the session manager. On success the
     * manager absorbs the response, then the list is rebuilt, the bar hidden and the header
     * refreshed. A null response counts as a server error. On error the list is rebuilt from
     * unchanged state and the error is shown.
     */
    private void getProductRanges(){
        EcareProductRangeRequest request = sessionManager.getEcareProductRangeRequest();
        EcareService.defaultInstance().getProductRanges(request, new ServiceResultListener<EcareProductRangeResponse>() {
            @Override
            public void onResponse(EcareProductRangeResponse response) {
                if (response == null){
                    progressBar.showError(getString(R.string.unknown_server_error));
                    return;
                }
                // The response is handled first, so the rebuild below reads the updated state.
                sessionManager.handleEcareProductRangeResponse(response);
                createUI();
                progressBar.hide();
                setHeaderUI();
            }

            @Override
            public void onError(String errorMessage) {
                Log.e( TAG, String.valueOf(errorMessage));
                createUI();
                progressBar.showError(getString(R.string.unknown_server_error));
            }
        });
    }

    private void setHeaderUI(){
        solutionHeader.setSubtitle(sessionManager.getSubtitle());
        solutionHeader.setImage(sessionManager.getImage(this));
    }

    private void createUI(){
        // Every rebuild starts from an empty layout and re-adds one component per unit, so units
        // never appear twice.
        scannedUnitsLinearLayout.removeAllViews();
        for (EcareScannedUnit unit: sessionManager.getScannedUnits()){
            final SolutionUnitComponent unitComponent = new SolutionUnitComponent(this);
            unitComponent.set(unit);
            unitComponent.setClipChildren(false);
            unitComponent.setClearButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a unit fetches product ranges again for the units that remain.
                    sessionManager.remove(unitComponent.getScannedUnit());
                    getProductRanges();
                }
            });

            final EdoctorLaunchActivity currentActivity = this;
            unitComponent.setEditButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EcareScannedUnit unit = unitComponent.getScannedUnit();
                    // Empty strings are passed when the component holds no unit.
                    String materialNumber = "";
                    String serialNumber = "";
                    if (unit != null)
                    {
                        materialNumber = unit.materialCode;
                        serialNumber = unit.serialNumber;
                    }

                    // The edited value comes back through onHandleEditUnit together with the value
                    // it replaces.
                    qrCodeScannerCoordinator.startEdit(currentActivity, materialNumber, serialNumber);
                }
            });
            scannedUnitsLinearLayout.addView(unitComponent);
        }
        // The scan-additional component is always added after all unit components.
        createScanAdditionalComponent();
    }

    private void createScanAdditionalComponent(){
        ScanAdditionalComponent scanAdditionalComponent = new ScanAdditionalComponent(this);

        final Activity activity = this;
        scanAdditionalComponent.setManualEntryButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual entry and scanning both report through the same coordinator listener as a
                // new unit.
                qrCodeScannerCoordinator.startManualInput(activity);
            }
        });

        scanAdditionalComponent.setScanUnitButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeScannerCoordinator.startScanner(activity);
            }
        });

        scannedUnitsLinearLayout.addView(scanAdditionalComponent);
    }
}
