/*
 * Collects a private end user's name, email, email opt-in choice and HAAS installation details. It
 * restores earlier values from an EndUserState, which must be given through applyState before
 * onActivityCreated binds the views. Two pairs of toggle buttons behave like radio pairs.
 * getPrivatePersonData reads the current view contents and validateUserInput checks them, so both
 * need the views bound first. The HAAS section is hidden when the activity provider reports the
 * user as not eligible.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.EmailValidator;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedEndUser;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.EndUserState;

public class EndUserPrivatePerson extends Fragment {

    EditText editTextFirstName;
    EditText editTextLastName;
    EditText editTextEmail;
    ToggleButton toggleEmailOptIn;
    ToggleButton toggleEmailOptOut;
    ToggleButton toggleHaasOptIn;
    ToggleButton toggleHaasOptOut;
    TextView textviewHaasLegalDeclarations;
    TextView textViewContractNumber;
    EditText editTextContractNumber;
    ConstraintLayout constraintLayoutHAASWrapper;

    private EndUserState state;

    private ActivityProviderProtocol activityProvider = new ActivityProvider();

    /**
     * Starts false. It becomes true once the user presses any toggle, or is copied from the
     * restored state, and it is reported as has_changed_optin.
     */
    private boolean changedOptIn = false;

    public static EndUserPrivatePerson newInstance() {
        return new EndUserPrivatePerson();
    }

    public EndUserPrivatePerson() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end_user_private_person, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs before applyActivityPermissions, which is called at the end of this method and
        // queries the provider.
        activityProvider.load();

        editTextFirstName = getView().findViewById(R.id.editTextFirstName);
        editTextLastName = getView().findViewById(R.id.editTextLastName);
        editTextEmail = getView().findViewById(R.id.editTextEmail);
        toggleEmailOptIn = getView().findViewById(R.id.toggleEmailOptIn);
        toggleEmailOptOut = getView().findViewById(R.id.toggleEmailOptOut);
        toggleHaasOptIn = getView().findViewById(R.id.toggleHaasOptIn);
        toggleHaasOptOut = getView().findViewById(R.id.toggleHaasOptOut);
        textviewHaasLegalDeclarations = getView().findViewById(R.id.textviewHaasLegalDeclarations);
        textViewContractNumber = getView().findViewById(R.id.textViewContractNumber);
        editTextContractNumber = getView().findViewById(R.id.editTextContractNumber);
        constraintLayoutHAASWrapper = getView().findViewById(R.id.constraintLayoutHAASWrapper);

        toggleEmailOptIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleEmailPressed(false);
            }
        });
        toggleEmailOptOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleEmailPressed(true);
            }
        });
        toggleHaasOptIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleHaasPressed(false);
            }
        });
        toggleHaasOptOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleHaasPressed(true);
            }
        });

        // Apply state
        if (this.state != null) {
            editTextFirstName.setText(this.state.privateFirstName);
            editTextLastName.setText(this.state.privateLastName);
            editTextEmail.setText(this.state.privateEmailAddress);

            // The email pair stays fully unchecked unless a choice was made earlier, so
            // validateUserInput asks for a choice again.
            if (this.state.changedOptIn) {
                toggleEmailOptIn.setChecked(this.state.optIn);
                toggleEmailOptOut.setChecked(!this.state.optIn);
            }
            else {
                toggleEmailOptIn.setChecked(false);
                toggleEmailOptOut.setChecked(false);
            }

            changedOptIn = this.state.changedOptIn;

            // This restore always leaves one HAAS toggle checked, whereas the email pair can have
            // both off.
            toggleHaasOptIn.setChecked(this.state.isHaasInstallation);
            toggleHaasOptOut.setChecked(!this.state.isHaasInstallation);

            // setChecked does not fire the click listeners, so visibility has to be brought in
            // line with the restored toggle here.
            toggleContractNumberVisibility();
            editTextContractNumber.setText(this.state.contractNumber);
        }

        applyActivityPermissions();
    }

    /*
     |--------------------------------------------------------------------------
     | Implementation
     |--------------------------------------------------------------------------
     */

    private void applyActivityPermissions() {

        // Only the wrapper is hidden. The toggles keep their checked state, which
        // getPrivatePersonData still reads.
        if (!activityProvider.canHAASEliglible(getActivity())) {
            constraintLayoutHAASWrapper.setVisibility(View.GONE);
        }
    }

    public AddedEndUser getPrivatePersonData() {
        AddedEndUser endUser = new AddedEndUser();

        endUser.first_name = editTextFirstName.getText().toString();
        endUser.last_name = editTextLastName.getText().toString();
        endUser.email = editTextEmail.getText().toString();

        // Email opt-out is stored only as false here. When no choice was made this is also false,
        // and has_changed_optin tells the two cases apart.
        endUser.has_agreed_to_email = toggleEmailOptIn.isChecked();
        endUser.is_private = true;
        endUser.has_changed_optin = changedOptIn;

        endUser.is_haas_installation = toggleHaasOptIn.isChecked();
        endUser.contract_number = editTextContractNumber.getText().toString();

        return endUser;
    }

    public void applyState(EndUserState state) {
        this.state = state;
    }

    /**
     * A missing email choice shows a toast but checking continues. Each later failure returns at
     * once, so only the first field error is set. Example: no choice and a malformed email give
     * the toast, an email error and false.
     */
    public Boolean validateUserInput() {
        Boolean isValid = true;

        if (!toggleEmailOptOut.isChecked() && !toggleEmailOptIn.isChecked()) {
            ToastFactory.show(getContext(), R.string.choose_your_email_option);
            isValid = false;
        }

        // An empty email passes this check and is refused only when opt-in is checked.
        if (editTextEmail.getText().length() > 0 && !EmailValidator.validate(editTextEmail.getText())) {
            editTextEmail.setError(getString(R.string.invalid_emailaddress));
            return false;
        }

        if (toggleEmailOptIn.isChecked() && editTextEmail.getText().length() == 0) {
            editTextEmail.setError(getString(R.string.invalid_emailaddress));
            return false;
        }

        if (toggleHaasOptIn.isChecked() && editTextContractNumber.getText().length() == 0) {
            editTextContractNumber.setError(getString(R.string.invalid_contract_number));
            return false;
        }

        // This is reached only when every field check passed, so an email error from an earlier
        // call is cleared. isValid can still be false because of the email-choice check.
        editTextEmail.setError(null);

        return isValid;
    }

    /**
     * A ToggleButton flips its own state before the listener runs, so pressing an already checked
     * button would uncheck it. Setting it back to checked keeps exactly one button of the pair on.
     */
    public void onToggleEmailPressed(Boolean optOut) {
        changedOptIn = true;

        if (optOut) {
            if (toggleEmailOptIn.isChecked())
                toggleEmailOptIn.setChecked(false);

            toggleEmailOptOut.setChecked(true);
        } else {
            if (toggleEmailOptOut.isChecked())
                toggleEmailOptOut.setChecked(false);

            toggleEmailOptIn.setChecked(true);
        }
    }

    public void onToggleHaasPressed(Boolean optOut) {
        // HAAS presses also set the flag, so has_changed_optin can be true when only the HAAS
        // choice was touched.
        changedOptIn = true;

        if (optOut) {
            if (toggleHaasOptIn.isChecked())
                toggleHaasOptIn.setChecked(false);

            toggleHaasOptOut.setChecked(true);
        } else {
            if (toggleHaasOptOut.isChecked())
                toggleHaasOptOut.setChecked(false);

            toggleHaasOptIn.setChecked(true);
        }

        // The contract field appears or disappears immediately, following the new choice.
        toggleContractNumberVisibility();
    }

    /**
     * Shows or hides the legal text, the label and the contract number field together, following
     * the HAAS opt-in toggle.
     */
    void toggleContractNumberVisibility (){
        if (toggleHaasOptIn.isChecked()) {
            textviewHaasLegalDeclarations.setVisibility(View.VISIBLE);
            textViewContractNumber.setVisibility(View.VISIBLE);
            editTextContractNumber.setVisibility(View.VISIBLE);
        }
        else {
            textviewHaasLegalDeclarations.setVisibility(View.GONE);
            textViewContractNumber.setVisibility(View.GONE);
            editTextContractNumber.setVisibility(View.GONE);
        }
    }
}
