/*
 * Shows the refrigerant charge of an installation: a factory charge fetched from the server for
 * each scanned outdoor unit, an editable additional field charge, a running total and a voucher
 * message calculated by the server. onCreate makes sure wizard.transientState.refrigerantCharge
 * exists, collects the outdoor material codes from the scan step, and requests their factory
 * charges one at a time. The unit views are built only after that queue is empty. After the views
 * are built and after each field-charge edit, recalculateVoucher either clears the voucher locally
 * (zero charge) or asks the server, then refreshes the total and message views, which it finds by
 * their view tags. Saving publishes a copy of the transient charge to the wizard.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.UnitAdditionalChargeComponent;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.UnitFactoryChargeComponent;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.UnitTotalChargeComponent;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.UnitVoucherMessageComponent;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces.RefrigerantEditDelegate;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.RefrigerantCharge;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitType;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.UnitAdditionalCharge;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.UnitFactoryCharge;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.UnitTotalCharge;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.VoucherValueRequest;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.UnitFactoryChargeResponse;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.VoucherValueResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefrigerantChargeActivity extends BaseInstallationWizardActivity {
    private static String TAG = "RefrigerantCharge";

    /**
     * These tags let the total and voucher views be found again among the unit rows, so they are
     * updated in place instead of being added twice.
     */
    private static String TOTAL_CHARGE_VIEW_TAG = "totalChargeView";
    private static String VOUCHER_MESSAGE_VIEW_TAG = "voucherMessageView";

    LinearLayout unitContainer;

    /**
     * A queue of codes still to fetch, emptied from the front by loadNextUnit;
     * currentOutdoorMaterialCodes keeps the full list for the voucher request.
     */
    ArrayList<String> initialTemporaryOutdoorMaterialCodes;
    ArrayList<String> currentOutdoorMaterialCodes;
    ArrayList<UnitFactoryCharge> factoryCharges;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refrigerant_charge);

        unitContainer = (LinearLayout) findViewById(R.id.unitContainer);

        wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_REFRIGERANT_CHARGE;

        if (wizard.transientState.refrigerantCharge != null) {
            restoreState();
        }
        else {
            // First visit: creating the charge object lets later code read fieldCharge and the
            // voucher fields without null checks.
            wizard.transientState.refrigerantCharge = new RefrigerantCharge();
        }

        // After the charge exists: with no outdoor unit the views are built at once from it.
        loadInstallationState();
    }

    @Override
    public void publishState() {
        RefrigerantCharge charge = wizard.transientState.refrigerantCharge.copy();

        wizard.refrigerantCharge = charge;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void restoreState() {

    }

    // region Data
    public void loadInstallationState() {
        // All three lists are rebuilt on each call, so a reload starts from the scan step's
        // current units.
        initialTemporaryOutdoorMaterialCodes = new ArrayList<>();
        currentOutdoorMaterialCodes = new ArrayList<>();
        factoryCharges = new ArrayList<>();

        for (StepScanUnitType unit : wizard.transientState.stepScanUnitsState.visible_unit_types) {
            // Only units of type "outdoor" are counted; each code goes into both lists, so a code
            // scanned twice is requested twice.
            if (unit.unit_type.equals("outdoor")) {
                for (QrCodeParser.QrCodeValue code : unit.scanned_codes) {
                    initialTemporaryOutdoorMaterialCodes.add(code.material_number);
                    currentOutdoorMaterialCodes.add(code.material_number);
                }
            }
        }

        loadFactoryChargesForVisibleUnits();
    }

    // region Event handlers
    public void onSavePressed(View v) {
        publishState();

        toNextPage();
    }
    // endregion

    // region Asynchronous loading

    // load factory charges for the scanned outdoor units, one after the other
    public void loadFactoryChargesForVisibleUnits() {
        // Requires a logged-in user with a professional, since user.professional.id is read
        // directly.
        User user = SettingsService.getUser();
        String token = SettingsService.getToken();

        // Clearing first keeps a reload from adding charges on top of earlier ones.
        factoryCharges.clear();

        loadNextUnit(user.professional.id, token);
    }

    public void loadNextUnit(String professionalId, String token) {
        // An empty queue ends the chain; this is the only path that builds the views.
        if (initialTemporaryOutdoorMaterialCodes.isEmpty()) {
            Log.e(TAG, "loadNextUnit: no more units available");

            finishedLoadingFactoryChargesForVisibleUnits();
            return;
        }

        // Taking from the front keeps requests in scan order, so factoryCharges ends up in that
        // same order.
        final String materialCode = initialTemporaryOutdoorMaterialCodes.remove(0);

        Log.e(TAG, "loadNextUnit: " + materialCode);

        Call<UnitFactoryChargeResponse> call = ApiProvider.materialCodeService().factoryCharge(
            professionalId,
            materialCode,
            token
        );

        // Asynchronous; the next request starts only from inside this callback, so the requests
        // run one after another rather than in parallel.
        call.enqueue(new Callback<UnitFactoryChargeResponse>() {
            @Override
            public void onResponse(Call<UnitFactoryChargeResponse> call, Response<UnitFactoryChargeResponse> response) {
                UnitFactoryChargeResponse responseBody = response.body();

                // A missing body, for example from an error status, shows the server message and
                // stops the chain, so the remaining codes are not requested and the views are not
                // built.
                if (responseBody == null) {
                    Log.e(TAG, "loadNextUnit() failure");

                    ToastFactory.show(response.message());

                    return;
                }


                // find the scanned unit that matches the material code
                UnitFactoryCharge charge = new UnitFactoryCharge();
                charge.factoryCharge = responseBody.factory_charge;

                // Uses the first scanned code whose material number matches; if two units share a
                // number, both charges point at that first one.
                for (StepScanUnitType unit : wizard.transientState.stepScanUnitsState.visible_unit_types) {
                    for (QrCodeParser.QrCodeValue scannedUnit : unit.scanned_codes) {
                        if (scannedUnit.material_number.equals(materialCode)) {
                            charge.scannedUnit = scannedUnit;
                            charge.unitType = unit.unit_type;

                            factoryCharges.add(charge);

                            // The chain continues only after a match; if no scanned code matches,
                            // no further request is made.
                            loadNextUnit(professionalId, token);

                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UnitFactoryChargeResponse> call, Throwable t) {
                // A network failure also ends the chain after showing the error.
                Log.e(TAG, "loadNextUnit() failure", t);

                ToastFactory.show(t.getLocalizedMessage());
            }
        });
    }

    public void finishedLoadingFactoryChargesForVisibleUnits() {
        // Clears all views, including any earlier total and voucher views, so a repeated load
        // never duplicates rows; recalculateVoucher adds those two back.
        unitContainer.removeAllViews();

        for(UnitFactoryCharge factoryCharge : factoryCharges) {
            UnitFactoryChargeComponent component = new UnitFactoryChargeComponent(this);
            component.set(factoryCharge);

            unitContainer.addView(component);
        }

        // The field-charge row follows the factory rows, and the total and voucher views are
        // appended below it later.
        appendAdditionalChargeView();

        recalculateVoucher();
    }
    // endregion

    // region total charge
    public void appendAdditionalChargeView() {

        UnitAdditionalChargeComponent component = new UnitAdditionalChargeComponent(this);
        UnitAdditionalCharge charge = new UnitAdditionalCharge();

        // The field starts from the saved field charge, so a returning user sees the value they
        // entered before.
        charge.additionalCharge = wizard.transientState.refrigerantCharge.fieldCharge;

        component.set(charge, new RefrigerantEditDelegate() {
            @Override
            public void didUpdateAdditionalCharge(final Float additionalCharge) {
                // apply the new field charge on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wizard.transientState.refrigerantCharge.fieldCharge = additionalCharge;

                        recalculateVoucher();
                    }
                });
            }
        });

        unitContainer.addView(component);
    }

    public void updateTotalChargeViewFromState() {
        Log.i(TAG, "updateTotalChargeViewFromState()");

        // Example: factory charges 2.5 and 1.5 with a field charge of 0.8 give a total of about
        // 4.8 (float arithmetic).
        Float totalCharge = Float.parseFloat("0");

        for (UnitFactoryCharge factoryCharge : factoryCharges) {
            Log.i(TAG, "totalCharge adding factory charge " + factoryCharge.factoryCharge);

            totalCharge += factoryCharge.factoryCharge;
        }


        if (wizard.transientState.refrigerantCharge.fieldCharge != Float.parseFloat("0")) {
            Log.i(TAG, "totalCharge, adding field charge: " + wizard.transientState.refrigerantCharge.fieldCharge);

            totalCharge += wizard.transientState.refrigerantCharge.fieldCharge;
        }

        Log.i(TAG, "totalCharge: " + totalCharge);

        UnitTotalCharge charge = new UnitTotalCharge();

        charge.totalCharge = totalCharge;

        // Reusing the tagged view keeps a single total row however often the voucher is
        // recalculated.
        UnitTotalChargeComponent component = unitContainer.findViewWithTag(TOTAL_CHARGE_VIEW_TAG);

        if (component != null) {
            Log.i(TAG, "updating existing total charge");

            component.set(charge);
        }
        else {
            Log.i(TAG, "adding total charge for the first time");

            component = new UnitTotalChargeComponent(this);
            component.set(charge);
            component.setTag(TOTAL_CHARGE_VIEW_TAG);

            unitContainer.addView(component);
        }
    }
    // endregion

    // region voucher message
    public void updateVoucherMessageFromState() {
        Log.i(TAG, "updateVoucherMessageFromState()");

        UnitVoucherMessageComponent component = unitContainer.findViewWithTag(VOUCHER_MESSAGE_VIEW_TAG);

        // A null message_type means there is no message to show, so the view is removed.
        if (wizard.transientState.refrigerantCharge.message_type != null) {
            // Created on first need and appended at the end of the container.
            if (component == null) {
                component = new UnitVoucherMessageComponent(this);
                component.setTag(VOUCHER_MESSAGE_VIEW_TAG);

                unitContainer.addView(component);
            }

            component.set(
                wizard.transientState.refrigerantCharge.voucher_message,
                wizard.transientState.refrigerantCharge.message_type
            );
        }
        else {
            unitContainer.removeView(component);
        }
    }
    // endregion

    // region Calculate voucher
    public void recalculateVoucher() {
        // A zero field charge needs no voucher: the message is cleared locally without a server
        // call, and the total is refreshed.
        if (wizard.transientState.refrigerantCharge.fieldCharge == Float.parseFloat("0")) {
            wizard.transientState.refrigerantCharge.voucher_message = null;
            wizard.transientState.refrigerantCharge.message_type = null;

            updateTotalChargeViewFromState();

            updateVoucherMessageFromState();

            return;
        }

        User user = SettingsService.getUser();
        String token = SettingsService.getToken();

        VoucherValueRequest request = new VoucherValueRequest();

        request.field_charge = wizard.transientState.refrigerantCharge.fieldCharge;
        // Assumes the scan step has set current_product_range.
        request.product_range = wizard.transientState.stepScanUnitsState.current_product_range.id;
        // Sends every outdoor code, not the emptied fetch queue.
        request.outdoor_materials = currentOutdoorMaterialCodes.toArray(new String[currentOutdoorMaterialCodes.size()]);

        Call<VoucherValueResponse> call = ApiProvider.refrigerantService().calculate(
            request,
            token,
            user.professional.id
        );

        call.enqueue(new Callback<VoucherValueResponse>() {
            @Override
            public void onResponse(Call<VoucherValueResponse> call, Response<VoucherValueResponse> response) {
                VoucherValueResponse body = response.body();

                if (body == null) {
                    Log.e(TAG, "recalculateVoucher() failure");

                    ToastFactory.show(response.message());

                    return;
                }

                // The server decides both the message text and its type; a null type hides the
                // message view.
                wizard.transientState.refrigerantCharge.voucher_message = body.voucher_message;
                wizard.transientState.refrigerantCharge.message_type = body.message_type;

                updateTotalChargeViewFromState();

                updateVoucherMessageFromState();
            }

            @Override
            public void onFailure(Call<VoucherValueResponse> call, Throwable t) {
                // A failure is only logged, so the views keep the previous total and message.
                Log.e(TAG, "recalculateVoucher() failure", t);
            }
        });
    }
    // endregion
}
