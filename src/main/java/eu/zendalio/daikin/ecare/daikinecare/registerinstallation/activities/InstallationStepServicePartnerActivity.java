/*
 * Lets the user choose who will service the installation: the user themselves, or an affiliated
 * professional picked from a dialog list. onCreate keeps only the professionals from the stored
 * user settings whose address country equals the installation location's country, and loads their
 * company names. When the user cannot service installations, it hides the self option and forces
 * the partner choice. The choice and the chosen list index live in currentChoice and
 * mSelectedProfessionalId, which saveState copies into wizard.transientState.servicePartner (also
 * on pause) and applyState reads back. Saving validates first, then publishState writes an
 * AddedServicePartnerChoice to the wizard before moving on.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.TransitionManager;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.login.models.AffiliateProfessional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedServicePartnerChoice;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.ServicePartnerChoice;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.ServicePartnerState;

import java.util.ArrayList;
import java.util.List;

public class InstallationStepServicePartnerActivity extends BaseInstallationWizardActivity {
    //Declare all view elements
    ImageView imageServiceOther;
    ImageView imageServiceSelf;

    LinearLayout layoutSelfService;
    LinearLayout layoutOtherService;
    LinearLayout layoutPartnerChoice;
    EditText editTextSelectedPartner;

    LinearLayout transitionContainer;

    //properties
    AffiliateProfessional[] mProfessionals = new AffiliateProfessional[0];
    /**
     * Company names in the same order as mProfessionals, so a row index in the dialog is also an
     * index into that array; while it is empty, showProfessionalChoice shows the no-partners
     * message instead of a list.
     */
    String[] mProfessionalNames = new String[0];
    AffiliateProfessional selectedItem = null;
    /**
     * An index into mProfessionals, not a professional id; -1 means nothing is chosen.
     */
    int mSelectedProfessionalId = -1;
    /**
     * Drives the layout highlighting, validation and what is published; it starts at NONE until a
     * layout is tapped or a saved choice is restored.
     */
    ServicePartnerChoice currentChoice = ServicePartnerChoice.NONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_SERVICE_PARTNER;

        setContentView(R.layout.activity_register_installation_step_servicepartner);

        configureOfflineBar();

        // Set title
        setTitle(R.string.title_service_partner);

        
        imageServiceOther = (ImageView) findViewById(R.id.imageServiceOther);
        imageServiceSelf = (ImageView) findViewById(R.id.imageServiceSelf);

        layoutSelfService = (LinearLayout) findViewById(R.id.layoutSelfService);
        layoutOtherService = (LinearLayout) findViewById(R.id.layoutOtherService);
        layoutPartnerChoice = (LinearLayout) findViewById(R.id.layoutPartnerChoice);
        editTextSelectedPartner = (EditText) findViewById(R.id.editTextSelectedPartner);

        transitionContainer = (LinearLayout) findViewById(R.id.transitionContainer);

        editTextSelectedPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfessionalChoice();
            }
        });

        editTextSelectedPartner.setText(R.string.dropdown_please_select);


        User user = SettingsService.getUser();
        UserSettings settings = SettingsService.getUserSettings();

        if (user != null) {

            // A professional is kept only when both it and the installation location have a
            // non-null country and the two are equal, so with no location country the list ends up
            // empty.
            if (settings != null && settings.affiliate_professionals != null) {
                /* show only the professionals in the same country as the installation */
                List<AffiliateProfessional> filteredProfessionals = new ArrayList<>();
                for (AffiliateProfessional res : settings.affiliate_professionals)
                    if (
                        res != null &&
                            res.address != null &&
                            res.address.country != null &&
                            wizard.transientState.stepLocation != null &&
                            wizard.transientState.stepLocation.address != null &&
                            wizard.transientState.stepLocation.address.country != null &&
                            res.address.country.equals(
                                wizard.transientState.stepLocation.address.country
                            )
                    ) {
                        filteredProfessionals.add(res);
                    }

                AffiliateProfessional[] filteredProfessionalsAsArray = filteredProfessionals.toArray(new AffiliateProfessional[0]);

                load(filteredProfessionalsAsArray);
            }

            // Users who cannot service installations themselves must pick a partner, so only the
            // OTHER path is offered to them.
            boolean preferServicePartner = user.canServiceInstallations() == false;

            if(preferServicePartner) {
                layoutSelfService.setVisibility(View.GONE);
                // Calls the click handler directly to select OTHER and show the partner row, since
                // the self option is now hidden.
                onOtherServiceLayoutClicked(layoutOtherService);

                // The picker opens by itself only on a first visit; with saved state, applyState
                // below restores the earlier selection instead.
                if(this.wizard.transientState.servicePartner == null) {
                    showProfessionalChoice();
                }
            }
        }

        // Runs after load because restoring selects by index into mProfessionals; a saved choice
        // also replaces the OTHER choice forced above.
        applyState();
    }

    @Override
    protected void onPause() {
        // Saving here keeps the choice when the user leaves the page; saveState relies on
        // applyState having created servicePartner in onCreate.
        saveState();
        super.onPause();
    }

    @Override
    public void publishState() {
        AddedServicePartnerChoice choice = new AddedServicePartnerChoice();

        choice.self_service = currentChoice == ServicePartnerChoice.SELF;

        if (choice.self_service) {
            // Self service publishes index -1 and leaves the company name and id unset.
            choice.affiliate_professional_index = -1;
        }
        else if (selectedItem != null) {
            choice.affiliate_professional_index = mSelectedProfessionalId;
            choice.affiliate_professional_company_name = selectedItem.company_name;
            choice.affiliate_professional_id = selectedItem.id;
        }

        saveState();

        this.wizard.servicePartner = choice;
    }

    public void onSavePressed(View v) {
        // An incomplete choice shows a dialog and keeps the user on this page.
        if(!validateUserInput())
            return;

        publishState();

        toNextPage();
    }

    // region State:
    private void applyState() {
        // First visit: creating the state object here lets saveState write to servicePartner
        // without a null check.
        if (wizard.transientState.servicePartner == null) {
            wizard.transientState.servicePartner = ServicePartnerState.newInstance();
        }
        else {
            // The order matters: choosing OTHER resets the field to the prompt text, so
            // selectItemAtIndex must run afterwards to show the saved partner's name again.
            setServicePartnerChoice(wizard.transientState.servicePartner.currentChoice);
            selectItemAtIndex(wizard.transientState.servicePartner.selectedProfessionalId);
        }
    }

    private void saveState() {
        wizard.transientState.servicePartner.currentChoice = currentChoice;

        // With no choice made, no index is kept, so a later visit starts with an empty selection.
        if (currentChoice == ServicePartnerChoice.NONE)
            wizard.transientState.servicePartner.selectedProfessionalId = -1;
        else
            wizard.transientState.servicePartner.selectedProfessionalId = mSelectedProfessionalId;
    }
    // endregion

    // region Validation
    private Boolean validateUserInput() {
        switch (currentChoice) {
            case NONE: {
                showErrorMissingSelection();
                return false;
            }

            case OTHER: {
                // OTHER needs both a selected item and a non-negative index; if either is missing,
                // the user sees the same dialog as for NONE.
                if (selectedItem == null || mSelectedProfessionalId < 0) {
                    showErrorMissingSelection();
                    return false;
                }

                return true;
            }

            case SELF:
                return true;
        }

        // Any choice not handled above counts as invalid.
        return false;
    }

    /**
     * A message-only dialog with no buttons; it is dismissed by tapping outside it or pressing
     * back.
     */
    private void showErrorMissingSelection() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
            .setMessage(R.string.select_who_will_offer_service)
            .setCancelable(true);

        // the built alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    // endregion


    // region Event handlers
    public void onSelfServiceLayoutClicked(View sender) {
        setServicePartnerChoice(ServicePartnerChoice.SELF);
    }

    public void onOtherServiceLayoutClicked(View sender) {
        setServicePartnerChoice(ServicePartnerChoice.OTHER);
    }

    // endregion

    // region Service Partner
    private void showProfessionalChoice() {
        // Nothing to choose from, for example when no professional matched the installation
        // country.
        if (mProfessionalNames.length == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder
                .setMessage(R.string.no_service_partners_available)
                .setCancelable(true);

            // the built alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
            .setTitle(R.string.select_a_service_partner)
            .setItems(this.mProfessionalNames,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int idx) {
                        // idx is the tapped row; it matches the index into mProfessionals because
                        // load builds the names in the same order.
                        selectItemAtIndex(idx);
                    }
                }
            );

        // the built alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Replaces both arrays together, keeping names and professionals aligned by index.
     */
    private void load(AffiliateProfessional[] professionals) {
        mProfessionals = professionals;

        List<String> names = new ArrayList<>();

        for(int i = 0; i < professionals.length; i++) {
            names.add(professionals[i].company_name);
        }

        mProfessionalNames = names.toArray(new String[0]);
    }

    private void selectItemAtIndex(int professionalIndex) {
        mSelectedProfessionalId = professionalIndex;

        // With 3 professionals, index 3 fails the range check (2 < 3) and resets the field, yet
        // the index is still stored in mSelectedProfessionalId; validation then fails on the null
        // selectedItem.
        if (professionalIndex == -1 || mProfessionals.length - 1 < professionalIndex) {
            selectedItem = null;

            // initialize the dropdown
            editTextSelectedPartner.setText(R.string.dropdown_please_select);

            return;
        }

        selectedItem = mProfessionals[professionalIndex];

        // Guards a missing company name before capitalizing it for display.
        String name = WordUtils.emptyOrValue(selectedItem.company_name);

        name = WordUtils.capitalize(name);

        editTextSelectedPartner.setText(name);

        // Its result is ignored here; the call only shows the missing-selection dialog when the
        // choice is still incomplete.
        validateUserInput();
    }
    // endregion

    // region Animations
    private void setServicePartnerChoice(ServicePartnerChoice choice) {
        currentChoice = choice;

        // Animates the background, icon and visibility changes that follow inside
        // transitionContainer.
        TransitionManager.beginDelayedTransition(transitionContainer);

        switch (currentChoice) {
            case NONE: {
                setViewDeselected(layoutSelfService);
                setViewDeselected(layoutOtherService);

                imageServiceOther.setImageResource(R.drawable.icon_service_other_off);
                imageServiceSelf.setImageResource(R.drawable.icon_service_self_off);

                // The partner row is shown only for OTHER.
                layoutPartnerChoice.setVisibility(View.GONE);

                break;
            }


            case SELF: {
                imageServiceSelf.setImageResource(R.drawable.icon_service_self_on);

                setViewSelected(layoutSelfService);

                setViewDeselected(layoutOtherService);

                imageServiceOther.setImageResource(R.drawable.icon_service_other_off);

                layoutPartnerChoice.setVisibility(View.GONE);
                break;
            }

            case OTHER: {
                imageServiceOther.setImageResource(R.drawable.icon_service_other_on);

                setViewSelected(layoutOtherService);
                setViewDeselected(layoutSelfService);
                imageServiceSelf.setImageResource(R.drawable.icon_service_self_off);

                layoutPartnerChoice.setVisibility(View.VISIBLE);

                // Switching to OTHER resets the field to the prompt even if selectedItem still
                // holds a partner, so callers restoring a selection call selectItemAtIndex after
                // this.
                editTextSelectedPartner.setText(R.string.dropdown_please_select);

                break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setViewSelected(View view) {
        // getColor with a theme argument exists from API 23 (M); older devices use the deprecated
        // single-argument form, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(getResources().getColor(R.color.colorInstallationWhite, this.getTheme()));
        }
        else {
            view.setBackgroundColor(getResources().getColor(R.color.colorInstallationWhite));
        }
    }

    @SuppressWarnings("deprecation")
    private void setViewDeselected(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    // endregion
}
