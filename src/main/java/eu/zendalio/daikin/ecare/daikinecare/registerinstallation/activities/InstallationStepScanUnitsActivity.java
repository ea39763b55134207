/*
 * Runs the wizard step where units of a new installation are scanned or typed in. It then builds
 * the product range and unit list the later steps read. All progress lives in
 * wizard.transientState.stepScanUnitsState. onCreate restores it, seeds it from a lead, rebuilds
 * it from a stored offline installation, or creates a new one and opens the scanner. Every
 * scanned, typed or replayed code goes through handleNewQrCode, which runs local checks, looks the
 * material up through MaterialCodeServiceWithOfflineSupport, updates the state and redraws the
 * screen with applyProductRangeState. Saving validates the state, converts it into wizard.product
 * with publishState and then moves to the next page.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.InstallationStepManualCodeActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.EdoctorPdfWrapper;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationHeaderChoose;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationHeaderLead;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationHeaderSingle;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationUnit;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.ProductRangeListItem;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces.CodeScannerHandlerActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedUnitsData;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.SolarPanelCount;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitType;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.StepScanUnitsState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductRanges;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.MaterialCodeServiceWithOfflineSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * Header and unit components get this activity through their codeScannerActivity field, so they
 * can start the scanner, manual input or the range chooser on it.
 */
public class InstallationStepScanUnitsActivity extends BaseInstallationWizardActivity implements CodeScannerHandlerActivity {
    /**
     * Extra key holding the id of a stored offline installation; Bundle.getInt returns 0 when the
     * key is absent, and loadOfflineInstallation ignores ids that are not positive.
     */
    public static String OfflineInstallationIdIntentKey = "installationId";

    /**
     * INITIAL means no product range is known yet, and applyProductRangeState refuses to run in
     * it. SINGLE is the only state validateUserInput accepts. MULTIPLE_CHOOSE shows a header for
     * choosing among several candidate ranges.
     */
    public enum ProductRangeState {
        INITIAL,

        SINGLE,

        MULTIPLE_CHOOSE
    }

    /**
     * Sorts descending on serial_and_material_required: for a=true, b=false,
     * Boolean.compare(false, true) is -1, so a comes first; Collections.sort is stable, so types
     * keep their order within each group.
     */
    private class StepScanUnitTypeComparator implements Comparator<StepScanUnitType> {
        @Override
        public int compare(StepScanUnitType a, StepScanUnitType b) {
            // types that require serial and material come first
            return Boolean.compare(b.serial_and_material_required, a.serial_and_material_required);
        }
    }

    /**
     * Created in onCreate before any offline installation is loaded from it, and closed in
     * onDestroy.
     */
    private SQLiteWrapper sqliteWrapper;
    private static final String TAG = "IStepScanUnits";

    /**
     * Container for the screen; the header goes in at index 1 and unit views are appended, each
     * tagged "header" or "unit" so a redraw can remove them while untagged views stay.
     */
    LinearLayout rootLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records this step as the wizard's current page before any state is loaded.
        wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_SCAN_UNITS;

        setContentView(R.layout.activity_register_installation_step_scanunits);

        setTitle(getString(R.string.title_register_new_installation));

        rootLinearLayout = findViewById(R.id.rootLinearLayout);

        configureOfflineBar();

        // Must exist before loadOfflineInstallation runs below, because that method reads the
        // stored wizard through it.
        sqliteWrapper = new SQLiteWrapper();

        // load from wizard transient state
        if (wizard.transientState.stepScanUnitsState == null || wizard.transientState.stepScanUnitsState.product_range_state == ProductRangeState.INITIAL) {
            // Nothing to restore, or restored state never got past INITIAL, so the step starts
            // over from one of three sources.
            Log.d(TAG, "wizard.transientState.stepScanUnitsState is null");

            Intent intent = getIntent();

            // This reason marks a start from a lead. The lead detail arrives as JSON under "data"
            // and seeds the state directly, so the scanner is not opened.
            if (intent.getIntExtra("Reason", 0) == IntentCodes.ScanFromLeadCode) {
                Log.d(TAG, "scan from lead code");

                String json = intent.getStringExtra("data");

                Gson gson = new Gson();
                InstallationDetail leadDetail = gson.fromJson(json, InstallationDetail.class);
                wizard.leadDetail = leadDetail;

                // applyProductRangeState throws in INITIAL, so this path relies on the lead-seeded
                // state already holding a product range state beyond INITIAL.
                wizard.transientState.stepScanUnitsState = StepScanUnitsState.newInstance(getApplicationContext(), wizard.leadDetail);
                applyProductRangeState();
            } else {
                // scanning units offline
                Bundle extras = getIntent().getExtras();
                // Any extras lead here; if they hold no positive installation id,
                // loadOfflineInstallation does nothing and no scanner is opened.
                if (extras != null) {
                    loadOfflineInstallation(extras);
                } else {
                    // create a fresh new state if no installation was supplied
                    wizard.transientState.stepScanUnitsState = StepScanUnitsState.newInstance();
                    // A new state has no range yet, so the step starts by opening the scanner
                    // instead of drawing the units.
                    startScanner();
                }
            }

        } else {
            Log.d(TAG, "wizard.transientState.stepScanUnitsState found, using to restore");

            applyProductRangeState(); // extra state management: if wizard already saved data, scanner will be bypassed
        }
    }

    /**
     * Replaces the whole wizard object with the copy stored in SQLite, resets the scan state and
     * replays each stored unit through handleNewQrCode. The replayed units therefore pass the same
     * duplicate, validity and lookup steps as fresh scans. next_unit_type is set to each unit's
     * type before it is replayed, so the expected-type check compares against that unit's own
     * type.
     */
    void loadOfflineInstallation(Bundle savedInstanceState) {
        // load from database
        int offlineInstallationId = savedInstanceState.getInt(OfflineInstallationIdIntentKey);

        if (offlineInstallationId > 0) {
            // load wizard from sqlite support class
            wizard = sqliteWrapper.getWizardStateFor(offlineInstallationId);
            if (wizard == null || wizard.transientState == null) {
                // error occurred
                errorRestoringInstallation();
                // The toast is shown first; finishing then ends the step, because no usable wizard
                // could be loaded.
                finish();
            } else {
                wizard.transientState.stepScanUnitsState = StepScanUnitsState.newInstance();
                // The loaded wizard keeps the page it was stored with, so it is set back to this
                // step.
                wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_SCAN_UNITS;

                InstallationUnit[] units = null;
                if (wizard.product != null) {
                    units = wizard.product.units;
                }

                if (units != null) {
                    for (InstallationUnit unit : units) {
                        // Units for which the parser returns null are skipped and do not enter the
                        // state.
                        QrCodeParser.QrCodeValue qrCodeValue = QrCodeParser.defaultInstance().qrCodeFromOfflineScannedUnit(unit);
                        if (qrCodeValue != null) {
                            wizard.transientState.stepScanUnitsState.next_unit_type = unit.type;
                            handleNewQrCode(qrCodeValue, unit.solar_panel_count);
                        }
                    }
                }

            }

        }
    }

    /**
     * Records which unit type the next code should belong to; the scanner receives it as an extra,
     * and handleNewQrCode rejects codes of another type.
     */
    public void startScanner(String requested_unit_type) {
        wizard.transientState.stepScanUnitsState.next_unit_type = requested_unit_type;
        startScanner();
    }

    public void startScanner() {
        Intent intent = new Intent(this, CodeScannerActivity.class);
        intent.putExtra(IntentKey.NextUnitType, wizard.transientState.stepScanUnitsState.next_unit_type);
        intent.putExtra(IntentKey.SubmitButtonCaption, getString(R.string.manually_enter_the_serial_number));
        // The result comes back in onActivityResult under ScanNewInstallationRequestCode, either
        // as scanned data or as a cancel carrying a follow-up request.
        startActivityForResult(intent, IntentCodes.ScanNewInstallationRequestCode);
    }

    /**
     * Opens manual entry for one slot of a unit type. If the slot already holds a code, its
     * material and serial numbers are passed in as prefill. Solar pumps also get the solar panel
     * field and, when known, the current count.
     */
    public void startManualInput(StepScanUnitType unit_type, int unit_index) {
        wizard.transientState.stepScanUnitsState.next_unit_type = unit_type.unit_type;

        Intent intent = getInstallationStepManualCodeIntent();

        // Slots are filled in order, so an index at or beyond the number of scanned codes is
        // empty: with one scanned code, index 0 is prefilled and index 1 is not.
        if (unit_type.scanned_codes.size() > unit_index) {
            QrCodeParser.QrCodeValue qrCodeValue = unit_type.scanned_codes.get(unit_index);
            intent.putExtra(IntentExtra.MaterialTypeIntentKey, qrCodeValue.material_number);
            intent.putExtra(IntentExtra.SerialNumberTypeIntentKey, qrCodeValue.serial_number);
        }

        if (unit_type.unit_type.equals("solar_pump")) {
            IntentExtra.putShowSolarPanels(intent, true);
            if (unit_type.solar_panel_count != null) {
                intent.putExtra(IntentExtra.SolarPanelCount, unit_type.solar_panel_count.solarPanelCount);
            }
        }

        startActivityForResult(intent, IntentCodes.SetInstallationCodeManuallyRequestCode);
    }

    /**
     * Manual entry without a slot, used when the scanner asks for it; next_unit_type is kept from
     * the scan, so the solar panel field appears only for an expected solar pump.
     */
    public void startManualInput() {
        Intent intent = getInstallationStepManualCodeIntent();

        if (wizard.transientState.stepScanUnitsState.next_unit_type != null && wizard.transientState.stepScanUnitsState.next_unit_type.equals("solar_pump")) {
            IntentExtra.putShowSolarPanels(intent, true);
        }

        startActivityForResult(intent, IntentCodes.SetInstallationCodeManuallyRequestCode);
    }

    /**
     * Adapter for the product range chooser; getView builds and reuses ProductRangeListItem views
     * itself, so the resource id 0 passed to the superclass is never inflated.
     */
    private class ProductRangeChooserAdapter extends ArrayAdapter<ProductRange> {

        public ProductRangeChooserAdapter(Context context, ArrayList<ProductRange> product_ranges) {
            super(context, 0, product_ranges);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            ProductRange productRange = getItem(position);

            if (convertView == null) {
                convertView = new ProductRangeListItem(context);
            }

            ((ProductRangeListItem) convertView).load(productRange);

            return convertView;
        }
    }

    /**
     * Lists the state's available_product_ranges in a dialog; picking one selects it in the state
     * and redraws the screen, while cancelling leaves the state unchanged.
     */
    public void startChooseProductRange() {
        final ProductRangeChooserAdapter adapter = new ProductRangeChooserAdapter(this, wizard.transientState.stepScanUnitsState.available_product_ranges);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_specify_product_range);
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ProductRange productRange = adapter.getItem(which);

                        wizard.transientState.stepScanUnitsState.selectProductRange(productRange);

                        applyProductRangeState();
                    }
                });

        builder.setCancelable(true);

        builder.show();
    }

    /**
     * Handles results from both the scanner and the manual entry page; other request codes go to
     * the base wizard activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case IntentCodes.ScanNewInstallationRequestCode:
                if (resultCode == RESULT_OK) {
                    // A successful scan returns the raw code text under "data", which the String
                    // overload parses before the shared handling.
                    String scanData = intent.getStringExtra("data");
                    handleNewQrCode(scanData);
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scan may name a follow-up: "manual" switches to manual entry,
                    // and "cancel" leaves the wizard only while no range is known, so a session
                    // with scanned units stays on screen.
                    if (intent != null && intent.hasExtra("intent")) {
                        String requested_intent = intent.getStringExtra("intent");
                        if (Objects.equals(requested_intent, "manual")) {
                            startManualInput();
                        } else if (Objects.equals(requested_intent, "cancel")) {
                            if (wizard.transientState.stepScanUnitsState.product_range_state == ProductRangeState.INITIAL) {
                                cancel();
                            }
                        }
                    }
                }
                break;
            case IntentCodes.SetInstallationCodeManuallyRequestCode: {
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        String scanData = intent.getStringExtra("data");
                        Gson gson = new Gson();
                        // The manual page returns a JSON result holding the new code, an optional
                        // previous code and an optional solar panel count.
                        InstallationStepManualCodeActivity.InstallationStepManualCodeScanResult scanResult = gson.fromJson(scanData, InstallationStepManualCodeActivity.InstallationStepManualCodeScanResult.class);

                        // When an existing slot was edited, the previous code is removed from the
                        // state before the new one is handled. It stays removed even if the new
                        // code is rejected in handleNewQrCode.
                        if (scanResult.oldValue != null) {
                            removeCode(scanResult.oldValue);
                        }

                        handleNewQrCode(scanResult.newValue, scanResult.solarPanelCount);
                    }
                } else if (wizard.transientState.stepScanUnitsState.product_range_state == ProductRangeState.INITIAL) {
                    cancel();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the SQLite wrapper created in onCreate before the base class tears down.
        sqliteWrapper.close();
        super.onDestroy();
    }

    /**
     * Requires exactly one selected range (SINGLE) and then asks every visible unit type whether
     * it is valid. The loop does not stop at the first failure, and a single dialog is shown
     * whether one or several types fail.
     */
    private Boolean validateUserInput() {
        if (wizard.transientState.stepScanUnitsState.product_range_state != ProductRangeState.SINGLE) {
            showErrorSelectProductRange();
            return false;
        }

        boolean ok = true;
        for (StepScanUnitType unit_type : wizard.transientState.stepScanUnitsState.visible_unit_types) {
            if (!unit_type.isValid()) {
                ok = false;
            }
        }

        if (!ok) {
            showErrorScanAllRequiredUnitCodes();
        }
        return ok;
    }

    /**
     * Turns the scan state into wizard.product. Each visible unit type yields maximum_number
     * units: scanned slots carry their codes and the type's solar count, and empty slots carry
     * only the type. Empty slots get empty strings instead of null codes when the range lists the
     * type as not needing serial and material with a maximum of 1. For example, a type with
     * maximum 2, one scanned code and serials required yields one filled unit and one unit with
     * null codes.
     */
    public void publishState() {
        // serialize units & product range
        ArrayList<InstallationUnit> unitsList = new ArrayList<InstallationUnit>();
        for (StepScanUnitType unit_type : wizard.transientState.stepScanUnitsState.visible_unit_types) {
            for (int i = 0; i < unit_type.maximum_number; ++i) {
                InstallationUnit unit = new InstallationUnit();
                unit.type = unit_type.unit_type;

                if (unit_type.scanned_codes.size() > i) {
                    // unit available
                    QrCodeParser.QrCodeValue scanned_code = unit_type.scanned_codes.get(i);
                    unit.material_code = scanned_code.material_number;
                    unit.serial_number = scanned_code.serial_number;
                    // The solar panel count is stored once per unit type, so every scanned unit of
                    // that type gets the same value.
                    unit.solar_panel_count = unit_type.solar_panel_count;
                    unitsList.add(unit);
                } else {
                    // unit not available - but might have been added as a requirement only
                    if (wizard.transientState.stepScanUnitsState.current_product_range != null) {
                        ProductrangeUnit requiredUnit = wizard.transientState.stepScanUnitsState.current_product_range.findUnit(unit.type);
                        if (requiredUnit != null && !requiredUnit.serial_and_material_required && requiredUnit.maximum_number == 1) {
                            unit.material_code = "";
                            unit.serial_number = "";
                        }
                    }

                    unitsList.add(unit);
                }
            }
        }
        // Each entry of empty_units adds exactly one unit with no codes, with the same
        // empty-string rule as unscanned slots above.
        for (StepScanUnitType unit_type : wizard.transientState.stepScanUnitsState.empty_units) {
            InstallationUnit unit = new InstallationUnit();
            unit.type = unit_type.unit_type;

            if (wizard.transientState.stepScanUnitsState.current_product_range != null) {
                ProductrangeUnit requiredUnit = wizard.transientState.stepScanUnitsState.current_product_range.findUnit(unit.type);
                if (requiredUnit != null && !requiredUnit.serial_and_material_required && requiredUnit.maximum_number == 1) {
                    unit.material_code = "";
                    unit.serial_number = "";
                }
            }

            unitsList.add(unit);
        }

        // A new AddedUnitsData replaces any earlier product, so units published before are dropped
        // rather than merged.
        wizard.product = new AddedUnitsData();
        wizard.product.units = unitsList.toArray(new InstallationUnit[0]);

        if (wizard.transientState.stepScanUnitsState.current_product_range != null) {
            wizard.product.product_range_id = wizard.transientState.stepScanUnitsState.current_product_range.id;
            wizard.product.product_range_image = wizard.transientState.stepScanUnitsState.current_product_range.image;
            wizard.product.product_range_name = wizard.transientState.stepScanUnitsState.current_product_range.name;
        }
    }

    /**
     * Order matters: nothing is published when validation fails, and the next page only runs after
     * wizard.product has been rebuilt.
     */
    public void onSavePressed(View view) {
        if (!validateUserInput()) {
            return;
        }

        // store product range and scanned units
        publishState();

        // next page
        toNextPage();
    }

    public void onOpenLanAdapterInfoPdf(View view) {
        // Opens the bundled LAN adapter PDF by file name through the shared PDF helper.
        EdoctorPdfWrapper.Shared().prepareAndOpenPdf(this, "installations_lan_adapter.pdf");
    }

    public void removeCode(QrCodeParser.QrCodeValue qrCodeValue) {
        wizard.transientState.stepScanUnitsState.removeCode(qrCodeValue);
    }

    /**
     * Builds the intent for the manual entry page and passes the material codes the state
     * currently allows, so the page can offer them; the extra is left out when there are none.
     */
    private Intent getInstallationStepManualCodeIntent() {
        // start new page (to scan new data)
        Intent intent = new Intent(this, InstallationStepManualCodeActivity.class);
        ArrayList<String> materialCodes = wizard.transientState.stepScanUnitsState.getCurrentlyAvailableMaterialCodes();
        if (materialCodes != null && materialCodes.size() > 0) {
            intent.putExtra("material_codes", materialCodes);
        }

        return intent;
    }

    /**
     * Margins for a unit view: 15 on the sides, 10 on top, and a bottom margin of 20 for the very
     * last unit or 5 for all others, all taken from dimension resources.
     */
    private LinearLayout.LayoutParams unitLayoutParams(Resources resources, Boolean isLast) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        int bottomPadding = isLast ? (int) resources.getDimension(R.dimen.padding20) : (int) resources.getDimension(R.dimen.padding5);

        layoutParams.setMargins((int) resources.getDimension(R.dimen.padding15),
                (int) resources.getDimension(R.dimen.padding10),
                (int) resources.getDimension(R.dimen.padding15),
                bottomPadding);

        return layoutParams;
    }

    /**
     * Header margins: 15 on the sides and 20 above and below, from dimension resources.
     */
    private LinearLayout.LayoutParams headerLayoutParams(Resources resources) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        int padding20dp = (int) resources.getDimension(R.dimen.padding20);

        layoutParams.setMargins((int) resources.getDimension(R.dimen.padding15),
                (int) resources.getDimension(R.dimen.padding20),
                (int) resources.getDimension(R.dimen.padding15),
                padding20dp);

        return layoutParams;
    }

    /**
     * Redraws the screen from the state. It removes the old header and unit views, adds a header
     * that matches the product range state at index 1, and sorts the visible unit types. It then
     * adds one NewInstallationUnit view for each slot up to each type's maximum_number.
     */
    private void applyProductRangeState() {
        Resources r = getResources();

        // remove all previous components
        ArrayList<View> oldViews = new ArrayList<View>();
        // Matching views are collected first and removed afterwards, because removing them inside
        // this loop would shift indexes and skip children.
        for (int i = 0; i < rootLinearLayout.getChildCount(); ++i) {
            View childView = rootLinearLayout.getChildAt(i);
            String tag = (String) childView.getTag();
            if (tag != null && (tag.equals("unit") || tag.equals("header"))) {
                oldViews.add(childView);
            }
        }

        for (View oldView : oldViews) {
            rootLinearLayout.removeView(oldView);
        }

        switch (wizard.transientState.stepScanUnitsState.product_range_state) {
            case INITIAL:
                // applyProductRangeState() invoked illegally during INITIAL state (use startScanner() instead)
                throw new IllegalStateException("applyProductRangeState() invoked during INITIAL state. Start the qr code scanner instead");
            case SINGLE:
                if (wizard.transientState.stepScanUnitsState.isLead()) {
                    NewInstallationHeaderLead header = new NewInstallationHeaderLead(this);
                    header.load(wizard.transientState.stepScanUnitsState.current_product_range, wizard.transientState.stepScanUnitsState.leadDetail);
                    header.setTag("header");
                    // Index 1 places the header right after the layout's first child, above all
                    // unit views appended later.
                    rootLinearLayout.addView(header, 1, headerLayoutParams(r));
                } else {
                    NewInstallationHeaderSingle header = new NewInstallationHeaderSingle(this);
                    header.load(wizard.transientState.stepScanUnitsState.current_product_range);
                    header.setTag("header");
                    rootLinearLayout.addView(header, 1, headerLayoutParams(r));
                }
                break;
            // Several candidate ranges match the scanned codes; this header lists them and gets
            // this activity so it can open the chooser.
            case MULTIPLE_CHOOSE:
                NewInstallationHeaderChoose header = new NewInstallationHeaderChoose(this);
                header.codeScannerActivity = this;
                header.load(wizard.transientState.stepScanUnitsState.available_product_ranges);
                header.setTag("header");
                rootLinearLayout.addView(header, 1, headerLayoutParams(r));
                break;
        }

        // create a list of unit placeholders (one placeholder for each unit type & number)
        ArrayList<StepScanUnitType> visleUnitTypes = wizard.transientState.stepScanUnitsState.visible_unit_types;
        // Sorting happens in place on the state's own list, so publishState and the indexOf check
        // below also see the serial-required types first.
        Collections.sort(visleUnitTypes, new StepScanUnitTypeComparator());

        Log.i(TAG, "Number of units: " + visleUnitTypes.size());

        for (StepScanUnitType unit_type : visleUnitTypes) {
            Log.i(TAG, "scanned codes: " + unit_type.scanned_codes.size());

            for (int i = 0; i < unit_type.maximum_number; ++i) {
                NewInstallationUnit unit = new NewInstallationUnit(this);
                unit.codeScannerActivity = this;
                unit.setClipChildren(false);

                // Only the first slot of a type that needs serial and material shows those fields:
                // for maximum_number 3, slot 0 gets them and slots 1 and 2 do not.
                boolean input_serial_fields = unit_type.serial_and_material_required && (i == 0);
                Log.i(TAG, "serial_and_material_required: " + unit_type.serial_and_material_required);

                unit.load(unit_type, i, input_serial_fields);
                unit.setTag("unit");

                // True only for the last slot of the last type in the sorted list: with two types
                // where the second allows 2 units, only its slot 1 gets the larger bottom margin.
                Boolean isLast = (wizard.transientState.stepScanUnitsState.visible_unit_types.indexOf(unit_type) == wizard.transientState.stepScanUnitsState.visible_unit_types.size() - 1) && (i == unit_type.maximum_number - 1);

                rootLinearLayout.addView(unit, rootLinearLayout.getChildCount(), unitLayoutParams(r, isLast));
            }
            Log.i(TAG, "unit type: " + unit_type.unit_type);
        }
    }

    /**
     * After reconnecting, a step still holding the offline placeholder range (id "offline")
     * reloads the stored installation from the intent extras, so every code is looked up again
     * while connected.
     */
    @Override
    void reloadIfReconnected() {
        super.reloadIfReconnected();

        // product range has to be offline
        if (wizard.transientState.stepScanUnitsState.current_product_range != null && wizard.transientState.stepScanUnitsState.current_product_range.id.equals("offline")) {
            // Reload everything
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                loadOfflineInstallation(extras);
            }
        }
    }

    /**
     * Shows the rejected code's material and serial numbers after the generic message, so the user
     * can tell which unit failed.
     */
    private void showErrorCodeInvalidForCurrentProductRangeState(QrCodeParser.QrCodeValue qrCodeValue) {
        ToastFactory.show(getString(R.string.unit_not_valid) + " " + qrCodeValue.material_number + " " + qrCodeValue.serial_number);
    }

    private void showErrorCodeIsUnknown() {
        ToastFactory.show(getString(R.string.unknown_qr_try_again));
    }

    private void showErrorCodeIsAlreadyScanned() {
        ToastFactory.show(getString(R.string.qr_already_added));
    }

    private void showErrorCodeIsValidButNotTheCorrectUnitType() {
        ToastFactory.show(getString(R.string.code_belongs_to_different_unit_type));
    }

    private void errorRestoringInstallation() {
        ToastFactory.show(getString(R.string.error_resuming_offline_registration));
    }

    private void showErrorScanAllRequiredUnitCodes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_scan_all_required_units_to_continue).setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showErrorSelectProductRange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_select_product_range_to_continue).setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks a code locally in a fixed order: already scanned, then not allowed in the current
     * state, then not of the expected unit type. Each failure shows its own toast and stops. A
     * code that passes is looked up by material number for the user's professional id. The
     * response updates the state and redraws the screen.
     */
    private void handleNewQrCode(QrCodeParser.QrCodeValue qrCodeValue, SolarPanelCount solarPanelCount) {
        Log.d(TAG, "handling qrcode with serial number: "+qrCodeValue.serial_number+", material number: "+qrCodeValue.material_number);

        if (wizard.transientState.stepScanUnitsState.codeIsAlreadyScanned(qrCodeValue)) {
            showErrorCodeIsAlreadyScanned();
            Log.w(TAG, "ignoring duplicate unit for current state");
            return;
        }

        if (!wizard.transientState.stepScanUnitsState.codeIsValidForCurrentState(qrCodeValue)) {
            showErrorCodeInvalidForCurrentProductRangeState(qrCodeValue);
            Log.w(TAG, "ignoring invalid unit for current state");
            return;
        }

        // check if qr-code has the expected unit_type
        if (!wizard.transientState.stepScanUnitsState.codeHasTheExpectedNextUnitType(qrCodeValue)) {
            showErrorCodeIsValidButNotTheCorrectUnitType();
            Log.w(TAG, "ignoring code for unexpected unit type ");
            return;
        }

        // User and token come from the stored settings; the lookup reads user.professional.id.
        User user = SettingsService.getUser();
        String token = SettingsService.getToken();

        // Shown while the lookup runs; both onResponse and onError hide it again.
        progressBar.start();

        MaterialCodeServiceWithOfflineSupport service = new MaterialCodeServiceWithOfflineSupport();

        // The currently available ranges are passed along so the offline-capable service can
        // search within them. progressBar is hidden in onResponse and in onError.
        service.search(this, qrCodeValue.material_number, user.professional.id, token, new ServiceResultListener<ProductRanges>() {
            @Override
            public void onResponse(ProductRanges response) {
                // close wait dialog
                progressBar.hide();

                // A missing or empty response means the material matches no range, and the state
                // is left untouched.
                if ((response == null) || (response.product_ranges == null) || response.product_ranges.length == 0) {
                    showErrorCodeIsUnknown();

                    if (wizard.transientState.stepScanUnitsState.current_product_range == null || wizard.transientState.stepScanUnitsState.current_product_range.id.equals("offline")) {
                        // when offline, go directly to scanner to scan units offline
                        startScanner();
                    }
                } else {
                    // The state merges the returned ranges with the code and solar count; a false
                    // result only adds a toast, and the redraw below still runs.
                    if (!wizard.transientState.stepScanUnitsState.updateStateWithNewCode(response.product_ranges, qrCodeValue, solarPanelCount)) {
                        showErrorCodeInvalidForCurrentProductRangeState(qrCodeValue);
                    }
                    // Cleared after every answered lookup, so the next scan expects no particular
                    // unit type unless a slot sets one again.
                    wizard.transientState.stepScanUnitsState.next_unit_type = null;

                    Log.i(TAG, "apply service.search apply product range state");
                    applyProductRangeState();
                }
            }

            @Override
            public void onError(String message) {
                // A failed lookup leaves the state unchanged and only shows the service's message.
                progressBar.hide();
                ToastFactory.show(message);
            }
        }, wizard.transientState.stepScanUnitsState.available_product_ranges);
    }

    /**
     * Parses raw scanner text into material and serial numbers; unreadable text is reported as
     * unknown, and the scanner is not reopened.
     */
    private void handleNewQrCode(String scanData) {
        QrCodeParser.QrCodeValue qrCodeValue = QrCodeParser.defaultInstance().qrCodeUrlToInstallationUnit(scanData);
        if (qrCodeValue == null) {
            Log.w(TAG, "ignoring invalid barcode: " + scanData);
            // show error message
            showErrorCodeIsUnknown();
            return;
        }

        // A scanned code carries no solar panel count, so null is passed and the count can only
        // come from manual entry.
        handleNewQrCode(qrCodeValue, null);
    }
}
