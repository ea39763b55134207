/*
 * Lets the user type a material code and serial number, and optionally a solar panel count,
 * instead of scanning them, then hands them back to the calling activity. The static start helpers
 * launch it for a result with the current values and a mode in the intent. onCreate takes its
 * starting values from saved state or from the launch extras. It picks the material-code service
 * by mode and fills the autocomplete list from a caller-supplied list or from that service.
 * onSavePressed validates the input, builds a result holding the old and new code values,
 * serializes it with Gson and finishes with RESULT_OK. Back finishes with RESULT_CANCELED.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentCodes;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.MaterialCodeValidator;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.general.services.AvailableMaterialCodesService;
import eu.zendalio.daikin.ecare.daikinecare.general.services.EcareAvailableMaterialCodesService;
import eu.zendalio.daikin.ecare.daikinecare.general.services.HsnAvailableMaterialCodesService;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.SolarPanelCount;

import java.util.ArrayList;

public class InstallationStepManualCodeActivity extends BaseActivity {


    /**
     * Mode values read from the launch intent: NEW_INSTALLATION_MODE selects the HSN code service
     * and makes the serial number required, while EDOCTOR_MODE skips input validation entirely.
     */
    public static int NEW_INSTALLATION_MODE = 1;
    public static int EDOCTOR_MODE = 2;
    private static final String TAG = "IManualCode";
    /**
     * Payload returned to the caller as JSON; oldValue is set only when both launch values were
     * non-empty, and solarPanelCount only when the panel field was shown.
     */
    public class InstallationStepManualCodeScanResult {
        public QrCodeParser.QrCodeValue oldValue;
        public QrCodeParser.QrCodeValue newValue;
        public SolarPanelCount solarPanelCount;
    }
    AutoCompleteTextView autoCompleteMaterialCode;
    EditText editTextSerial;
    /**
     * Values the screen was opened with, kept so the result can report what was replaced; they
     * stay empty when there are no extras.
     */
    String oldMaterialType = "";
    String oldSerialNumber = "";
    /**
     * Starting text for the two fields; onSaveInstanceState stores these fields, not the live text
     * of the views.
     */
    String materialType = "";
    String serialNumber = "";
    int solarPanelCount = 0;
    Boolean showSolarPanels = false;
    TextView labelNumberSolarPanels;
    EditText editTextNumberOfSolarPanels;
    ArrayAdapter<String> adapter;
    int mode = NEW_INSTALLATION_MODE;

    AvailableMaterialCodesService materialCodesService;

    public static void startForEdoctor(Activity activity, String materialNumber, String serialNumber){
        start(activity, materialNumber, serialNumber, EDOCTOR_MODE);
    }

    private static void start(Activity activity, String materialNumber, String serialNumber, int manualMode) {
        Intent i = new Intent(activity, InstallationStepManualCodeActivity.class);
        IntentExtra.putMaterialNumber(i, materialNumber);
        IntentExtra.putSerialNumber(i, serialNumber);
        IntentExtra.putQrCodeManualMode(i, manualMode);
        // The caller must match this request code in onActivityResult to receive the scan result.
        activity.startActivityForResult(i, IntentCodes.SetInstallationCodeManuallyRequestCode);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("intent","cancel");
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_installation_step_manualcode);
        autoCompleteMaterialCode = (AutoCompleteTextView) findViewById(R.id.autoCompleteMaterialCode);

        editTextSerial = (EditText) findViewById(R.id.editTextSerial);
        setTitle(R.string.title_enter_code);

        createAvailableMaterialCodesService();


        // On recreation only the current values are restored, so oldMaterialType and
        // oldSerialNumber keep their empty defaults.
        if (savedInstanceState != null) {

            materialType = savedInstanceState.getString(IntentExtra.MaterialTypeIntentKey);
            serialNumber = savedInstanceState.getString(IntentExtra.SerialNumberTypeIntentKey);
            this.solarPanelCount = savedInstanceState.getInt(IntentExtra.SolarPanelCount);
        } else {

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getString returns null for a missing key, which is why onSavePressed
                // null-checks these before comparing them.
                oldMaterialType = extras.getString(IntentExtra.MaterialTypeIntentKey);
                oldSerialNumber = extras.getString(IntentExtra.SerialNumberTypeIntentKey);

                materialType = oldMaterialType;
                serialNumber = oldSerialNumber;
                this.solarPanelCount = extras.getInt(IntentExtra.SolarPanelCount);
            }
        }

        showSolarPanels = IntentExtra.getShowSolarPanels(getIntent());
        autoCompleteMaterialCode.setText(materialType);
        editTextSerial.setText(serialNumber);



        // Starts empty and is filled either from the intent or asynchronously from the service.
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, new ArrayList<String>());
        // A threshold of 1 shows suggestions after the first typed character.
        autoCompleteMaterialCode.setThreshold(1);
        autoCompleteMaterialCode.setAdapter(adapter);

        Intent intent = getIntent();
        // A code list supplied by the caller avoids the service call.
        if(intent.hasExtra("material_codes")){
            ArrayList<String> materialCodes = intent.getStringArrayListExtra("material_codes");
            adapter.addAll(materialCodes);
            adapter.notifyDataSetChanged();
        }
        else {
            loadAllAvailableMaterialCodes();
        }

        autoCompleteMaterialCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the normal touch handling (focus, cursor) continue after
                // opening the dropdown.
                autoCompleteMaterialCode.showDropDown();

                return false;
            }
        });

        labelNumberSolarPanels = (TextView) findViewById(R.id.labelNumberSolarPanels);
        editTextNumberOfSolarPanels = (EditText) findViewById(R.id.editTextNumberOfSolarPanels);

        if (showSolarPanels) {
            labelNumberSolarPanels.setVisibility(View.VISIBLE);
            editTextNumberOfSolarPanels.setVisibility(View.VISIBLE);

            // A count of 0 leaves the field blank, so with no stored count the user starts from an
            // empty field.
            if (solarPanelCount > 0) {
                editTextNumberOfSolarPanels.setText(String.valueOf(solarPanelCount));
            }
        } else {
            labelNumberSolarPanels.setVisibility(View.GONE);
            editTextNumberOfSolarPanels.setVisibility(View.GONE);
        }
    }

    private void createAvailableMaterialCodesService() {
        // Any mode other than NEW_INSTALLATION_MODE gets the eCare service.
        mode = IntentExtra.getQrCodeManualMode(getIntent());
        if(mode == NEW_INSTALLATION_MODE){
            materialCodesService = new HsnAvailableMaterialCodesService();
        }
        else{
            materialCodesService = new EcareAvailableMaterialCodesService();
        }
    }

    private void loadAllAvailableMaterialCodes() {
        // On success the list is replaced. On error it is left as is; if it is still empty,
        // validateUserInput then accepts any input because adapter.getCount() is 0.
        materialCodesService.retrieveAll(new ServiceResultListener<String[]>() {
            @Override
            public void onResponse(String[] responseObject) {
                adapter.clear();
                adapter.addAll(responseObject);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Keys match those read back in onCreate's savedInstanceState branch.
        savedInstanceState.putString(IntentExtra.MaterialTypeIntentKey, materialType);
        savedInstanceState.putString(IntentExtra.SerialNumberTypeIntentKey, serialNumber);
        savedInstanceState.putInt(IntentExtra.SolarPanelCount, solarPanelCount);

        super.onSaveInstanceState(savedInstanceState);
    }

    private Boolean validateUserInput() {

        Boolean success = true;
        // While offline or with no known codes, nothing is checked and any input, including empty
        // fields, is accepted.
        if(ConnectionState.currentlyOnline != true || adapter.getCount() == 0) {
            return success;
        }

        // Skip material code validation in e-doctor mode
        if (this.mode == EDOCTOR_MODE) {
            return success;
        }

        MaterialCodeValidator materialCodeValidator = new MaterialCodeValidator();
        // The validator returns a string resource id describing the problem, or null when the
        // typed code is acceptable.
        Integer errorResourceId = materialCodeValidator.validate(autoCompleteMaterialCode.getText().toString(), adapter);

        if (errorResourceId != null) {
            String validationErrorMessage = getString(errorResourceId);
            autoCompleteMaterialCode.setError(validationErrorMessage);
            success = false;
        }


        // In NEW_INSTALLATION_MODE an empty serial marks the field as required; otherwise any
        // earlier error on it is cleared.
        if(editTextSerial.getText().length() == 0 && mode == NEW_INSTALLATION_MODE) {
            editTextSerial.setError(getString(R.string.field_is_required));
            success = false;
        } else {
            editTextSerial.setError(null);
        }

        // if showSolarPanels then value must be integer and >= 0
        if (showSolarPanels) {
            // For example "3" passes, while "-1" fails the sign check and "" or "abc" fail
            // parsing; no error text is set on this field.
            try {
                int solarPanelCount = Integer.parseInt(editTextNumberOfSolarPanels.getText().toString());
                if (solarPanelCount < 0) {
                    success = false;
                }
            }
            catch (NumberFormatException e) {
                success = false;
            }
        }

        return success;
    }

    public void onSavePressed(View v) {
        if(!validateUserInput()) {
            return;
        }

        Intent intent = new Intent();
        InstallationStepManualCodeScanResult result = new InstallationStepManualCodeScanResult();

        // Both old values must be non-null and non-empty; otherwise oldValue stays null.
        if (oldMaterialType != null && oldSerialNumber != null) {
            if (!oldMaterialType.equals("") && !oldSerialNumber.equals("")) {
                result.oldValue = QrCodeParser.defaultInstance().qrCodeFromManualInput(oldMaterialType, oldSerialNumber);
            }
        }
        // The new value uses the live field text, not the materialType and serialNumber fields.
        result.newValue = QrCodeParser.defaultInstance().qrCodeFromManualInput(autoCompleteMaterialCode.getText().toString(), editTextSerial.getText().toString());

        if (showSolarPanels) {
            result.solarPanelCount = SolarPanelCount.fromCount(Integer.parseInt(editTextNumberOfSolarPanels.getText().toString()));
        }

        // The caller reads the "data" extra and parses it back into this result type.
        String jsonResult = new Gson().toJson(result);
        intent.putExtra("data", jsonResult);
        setResult(Activity.RESULT_OK, intent);
        finish();


    }
}
