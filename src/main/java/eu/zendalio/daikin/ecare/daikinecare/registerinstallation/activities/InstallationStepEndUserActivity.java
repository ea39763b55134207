/*
 * Wizard step where the end user is chosen as a private person or a key account, each shown by its
 * own fragment in frame_layout under a fixed tag so it can be found again later.
 * selectedUserTypeId follows the choice. saveState copies the active fragment's fields into
 * wizard.transientState.endUser on every pause and before publishing, so a later visit can refill
 * them. publishState builds an AddedEndUser from the active fragment and stores it on the wizard
 * for the following steps.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.components.radiobuttongroup.OnClickRadioButtonCommonListener;
import eu.zendalio.daikin.ecare.daikinecare.general.components.radiobuttongroup.RadioButtonGroupCommon;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Affiliate;
import eu.zendalio.daikin.ecare.daikinecare.login.models.KeyAccount;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments.EndUserNonPrivate;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments.EndUserPrivatePerson;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedEndUser;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.EndUserState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;

public class InstallationStepEndUserActivity extends BaseInstallationWizardActivity implements OnClickRadioButtonCommonListener {

    /**
     * Passed to the key-account fragment each time it is created.
     */
    KeyAccount[] keyAccounts;
    private Affiliate affiliate;
    private static final String TAG="IEndUser";
    RadioButtonGroupCommon userTypeGroup;


    // 0 = nothing selected, 1 = private person, 2 = key account
    int selectedUserTypeId;
    private static final String PrivateFragmentTag="private";
    private static final String NonPrivateFragmentTag="nonprivate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_installation_step_enduser);
        wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_END_USER;
        setTitle(R.string.end_user);

        configureOfflineBar();

        userTypeGroup = (RadioButtonGroupCommon) findViewById(R.id.radioGroupUsetType);
        // Option clicks in the group arrive in onClick of this activity.
        userTypeGroup.setOnClickListener(this);

        //get key-account info to show according to select user seletion
        affiliate = SettingsService.getUser().affiliate;
        // Loaded before applyState, because showing the key-account fragment passes keyAccounts to
        // it.
        keyAccounts = SettingsService.getUserSettings().key_accounts;


        applyState(savedInstanceState);
    }

    @Override
    public void onPause(){
        // Saved before super.onPause so the entered values survive leaving the step.
        saveState();
        super.onPause();
    }

    private void applyState(Bundle savedInstanceState) {
        if (wizard.transientState.endUser == null)
            wizard.transientState.endUser = EndUserState.newInstance();

        applyTypeChoice(wizard.transientState.endUser.userType, savedInstanceState);

    }

    /**
     * With no saved bundle, the stored type decides which option is selected: 1 selects private,
     * and any other value selects key account.
     */
    private void applyTypeChoice(int userType, Bundle savedInstanceState) {
        //set the choices visually without triggering the user input listener
        //set the fields on the selected page

        // A recreated screen keeps the type of the fragment it restored.
        if (savedInstanceState != null) {
            // The fragment manager restores fragments with their tags, so a restored private
            // fragment means type 1 and anything else means 2.
            this.selectedUserTypeId = getEndUserPrivatePersonFragment() != null ? 1 : 2;
            return;
        }

        this.selectedUserTypeId=userType;
        if (userType == 1) {
            userTypeGroup.selectViewWithId(R.id.optionPrivate);
            showPrivateTypeFields();
        } else {
            userTypeGroup.selectViewWithId(R.id.optionKeyAccount);
            showNonPrivateTypeFields();
        }

    }

    private void showPrivateTypeFields() {
        EndUserPrivatePerson fragment = new EndUserPrivatePerson();
        // replace removes the other type's fragment. commit() runs later, so applyState is called
        // on the fragment before it is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, PrivateFragmentTag).commit();
        fragment.applyState(wizard.transientState.endUser);
    }

    private void showNonPrivateTypeFields() {
        EndUserNonPrivate fragment = new EndUserNonPrivate();
        fragment.load(this.keyAccounts);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, NonPrivateFragmentTag).commit();
        fragment.applyState(wizard.transientState.endUser);
    }

    /**
     * Only the active type's fields are copied; the other type's fields keep their last saved
     * values. If the fragment cannot be found by tag, only userType is saved. The key-account
     * branch always resets changedOptIn to false.
     */
    private void saveState() {
        wizard.transientState.endUser.userType = this.selectedUserTypeId;

        if (this.selectedUserTypeId == 1){
            EndUserPrivatePerson fragment = getEndUserPrivatePersonFragment();
            if (fragment != null){
                AddedEndUser data = fragment.getPrivatePersonData();
                wizard.transientState.endUser.optIn = data.has_agreed_to_email;
                wizard.transientState.endUser.changedOptIn = data.has_changed_optin;
                wizard.transientState.endUser.privateLastName = data.last_name;
                wizard.transientState.endUser.privateFirstName = data.first_name;
                wizard.transientState.endUser.privateEmailAddress = data.email;
                wizard.transientState.endUser.isHaasInstallation = data.is_haas_installation;
                wizard.transientState.endUser.contractNumber = data.contract_number;

            }
        } else {
            EndUserNonPrivate fragment = (EndUserNonPrivate) getSupportFragmentManager().findFragmentByTag(NonPrivateFragmentTag);
            if (fragment != null) {
                AddedEndUser addedEndUser = fragment.getSelectedKeyAccount();
                wizard.transientState.endUser.accountIndex = addedEndUser.account_index;
                wizard.transientState.endUser.accountEmailAddress = addedEndUser.account_email;
                wizard.transientState.endUser.projectIndex = addedEndUser.project_index;
                wizard.transientState.endUser.changedOptIn = false;
            }
        }
    }

    @Override
    public void publishState(){

        // Runs saveState first so the transient state matches what is published.
        saveState();

        AddedEndUser addedEndUser;
        // The published object comes from the same tagged fragment that saveState read, and
        // userType is then set on it.
        if (selectedUserTypeId == 1){
            EndUserPrivatePerson p = getEndUserPrivatePersonFragment();
            AddedEndUser privatePersonData = p.getPrivatePersonData();
            addedEndUser = privatePersonData;
        } else {
            EndUserNonPrivate fragment = (EndUserNonPrivate) getSupportFragmentManager().findFragmentByTag(NonPrivateFragmentTag);
            addedEndUser = fragment.getSelectedKeyAccount();
        }
        addedEndUser.userType = selectedUserTypeId;

        wizard.addedEndUser = addedEndUser;
    }

    public void onSavePressed(View view) {

        if(!validateUserInput())
            return;


        publishState();

        toNextPage();

    }

    private EndUserPrivatePerson getEndUserPrivatePersonFragment() {
        return (EndUserPrivatePerson) getSupportFragmentManager().findFragmentByTag(PrivateFragmentTag);
    }

    /**
     * The validation state is set to true first, so an error shown earlier is cleared. Type 0
     * fails, type 1 defers to the private fragment's own check, and type 2 always passes.
     */
    private Boolean validateUserInput() {
        boolean isvalid=true;

        // first validate the user type, when no selection, dont accept the form
        userTypeGroup.setValidationState(true);

        if (selectedUserTypeId == 0){
            isvalid = false;
            userTypeGroup.setValidationState(false);

        } else {

            //only the private person form needs validation
            if (selectedUserTypeId == 1){
                EndUserPrivatePerson fragment = (EndUserPrivatePerson) getSupportFragmentManager().findFragmentByTag(PrivateFragmentTag);
                isvalid = fragment.validateUserInput();
            }

        }

        return isvalid;
    }


    /**
     * Any click other than the private option counts as key account. Each click creates a new
     * fragment, refilled from the transient state, which holds the values from the last saveState.
     */
    @Override
    public void onClick(View v) {

        //get selected integer value for later processing
        if (v.getId() == R.id.optionPrivate){
            Log.d(TAG, "selected private");
            selectedUserTypeId = 1;
            showPrivateTypeFields();
        } else {
            Log.d(TAG, "selected key account");
            selectedUserTypeId = 2;
            showNonPrivateTypeFields();
        }
    }
}
