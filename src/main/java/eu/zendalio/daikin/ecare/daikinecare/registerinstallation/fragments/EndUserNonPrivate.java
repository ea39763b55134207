/*
 * Lets the user pick a key account and then one of its projects from list dialogs, or else type a
 * key account email address into a dialog that checks it before accepting it. load must run before
 * the account field is clicked, and applyState before the view is created if earlier choices are
 * to be restored. Selecting an account rebuilds projectNames and resets the project.
 * getSelectedKeyAccount then copies the current account, email and project into a new
 * AddedEndUser.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.EmailValidator;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.login.models.KeyAccount;
import eu.zendalio.daikin.ecare.daikinecare.login.models.KeyAccountProject;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedEndUser;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.EndUserState;

import java.util.ArrayList;

public class EndUserNonPrivate extends Fragment {

    private static String TAG = "EndUserNonPrivate";

    private EditText editTextKeyAccount;
    private EditText editTextProject;
    private Button buttonChooseKeyAccount;
    /**
     * Set by load. keyAccountNames is built in the same order, so a list position in the dialog is
     * also an index into this array.
     */
    private KeyAccount[] keyAccounts;
    private String[] keyAccountNames;
    /**
     * Stays null until an account is selected or cleared. Its entries follow
     * selectedKeyAccount.projects in order.
     */
    private String[] projectNames;

    private KeyAccount selectedKeyAccount = null;
    /**
     * The dialog position, or -1 when restored state holds no account.
     */
    private int selectedKeyAccountIndex;

    private KeyAccountProject selectedProject = null;
    private int selectedProjectIndex;

    private String keyAccountEmailAddress = null;
    /**
     * Set by applyState and read both when the view is created and when the email dialog opens.
     */
    private EndUserState state;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_user_non_private, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextKeyAccount = view.findViewById(R.id.editTextKeyAccount);
        editTextProject = view.findViewById(R.id.editTextProject);
        buttonChooseKeyAccount = view.findViewById(R.id.buttonChooseKeyAccount);

        editTextKeyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Precondition: load must already have run, because keyAccountNames is read here.
                // When there are no accounts, the click opens the email dialog instead of an empty
                // list.
                if (keyAccountNames.length == 0) {
                    onAddKeyAccount_Clicked(v);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.select_key_account)
                        .setItems(keyAccountNames, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row position, which matches the keyAccounts index.
                                selectItemAtIndex(which);
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        editTextProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // projectNames is still null before any account is chosen, so this path also shows
                // the "no projects" message in that case.
                if (projectNames == null || projectNames.length == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.key_account_no_projects_title))
                            .setMessage(getString(R.string.key_account_no_projects_message));

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.select_key_account_project)
                            .setItems(projectNames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    selectProjectAtIndex(which);
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });



        buttonChooseKeyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddKeyAccount_Clicked(v);
            }
        });

        // The placeholders are set first so that the restored state below can overwrite them.
        editTextKeyAccount.setText(R.string.dropdown_please_select);
        editTextProject.setText(R.string.dropdown_please_select);

        // Apply state
        if (this.state != null) {
            // A stored email takes priority, and the stored account and project are then not
            // restored at all.
            if (this.state.accountEmailAddress != null && !this.state.accountEmailAddress.equals("")) {
                editTextKeyAccount.setText(this.state.accountEmailAddress);
                this.keyAccountEmailAddress = this.state.accountEmailAddress;
            }
            else {
                // The account must come first, because selecting it rebuilds projectNames and
                // resets the project to -1. If accountIndex is -1, projectNames becomes empty and
                // a project index is only recorded.
                selectItemAtIndex(this.state.accountIndex);
                selectProjectAtIndex(this.state.projectIndex);
            }
        }
    }

    /*
     |--------------------------------------------------------------------------
     | Implementation
     |--------------------------------------------------------------------------
     */

    public void load(KeyAccount[] keyAccounts) {
        // Example: accounts named "A" and "B" give {"A","B"}. An empty array gives an empty name
        // list, which sends field clicks to the email dialog.
        this.keyAccounts = keyAccounts;

        //Load names of key accounts
        ArrayList<String> accountNames = new ArrayList<>();
        for (int i = 0; i < keyAccounts.length; i++) {
            accountNames.add(keyAccounts[i].name);
        }

        this.keyAccountNames = accountNames.toArray(new String[0]);
    }

    public void onAddKeyAccount_Clicked(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_add_key_account, null);
        builder.setView(dialogView);
        final EditText editTextKeyAccountEmailAddress = dialogView.findViewById(R.id.emailAddressEditText);

        // Apply state
        if (this.state != null && this.state.accountEmailAddress != null && !this.state.accountEmailAddress.equals("")) {
            editTextKeyAccountEmailAddress.setText(this.state.accountEmailAddress);
        }
        else {
            if (this.keyAccountEmailAddress != null) {
                editTextKeyAccountEmailAddress.setText(this.keyAccountEmailAddress);
            }
        }

        // Set options.
        builder.setTitle(R.string.add_key_account);
        // The listener is empty, but the call is still needed because it creates the positive
        // button that onShow takes over.
        builder.setPositiveButton(R.string.add_email, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Overriding this later
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing
            }
        });

        AlertDialog dialog = builder.create();

        // Prevent closing of the Alert Dialog when pressing OK
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The field is stored only after it passes the checks, so a rejected entry
                        // never becomes keyAccountEmailAddress or what getSelectedKeyAccount
                        // returns.
                        String emailAddress = editTextKeyAccountEmailAddress.getText().toString();
                        // An empty entry gets the required error, and any other entry is checked
                        // for format. On either error the dialog stays open.
                        if (emailAddress.equals("")) {
                            editTextKeyAccountEmailAddress.setError(getContext().getString(R.string.field_is_required));
                        }
                        else if (!EmailValidator.validate(emailAddress)) {
                            editTextKeyAccountEmailAddress.setError(getContext().getString(R.string.invalid_emailaddress));
                        }
                        else {

                            // Set the EdetTextKeyAccount to the key account value
                            keyAccountEmailAddress = emailAddress;
                            editTextKeyAccount.setText(keyAccountEmailAddress);
                            dialog.dismiss();
                        }
                    }
                });

                // Moves focus to the email field so the keyboard requested below types into it.
                editTextKeyAccountEmailAddress.setFocusableInTouchMode(true);
                editTextKeyAccountEmailAddress.requestFocus();
            }
        });

        // This must be set before show, so the keyboard is visible as soon as the window opens.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Returns a new object on each call, and fields for parts that were never chosen keep their
     * defaults. Both the account and the email can be filled if the user did both.
     */
    public AddedEndUser getSelectedKeyAccount() {

        AddedEndUser endUser = new AddedEndUser();

        if (this.selectedKeyAccount != null) {
            endUser.account_id = this.selectedKeyAccount.id;
            endUser.account_name = this.selectedKeyAccount.name;
            endUser.account_index = this.selectedKeyAccountIndex;
        }

        if (this.keyAccountEmailAddress != null) {
            endUser.account_email = this.keyAccountEmailAddress;
        }

        if (this.selectedProject != null) {
            endUser.project_id = this.selectedProject.id;
            endUser.project_index = this.selectedProjectIndex;
        }

        return endUser;
    }

    public void applyState(EndUserState state) {
        this.state = state;
    }

    /**
     * -1 clears the project. Any other index must lie within selectedKeyAccount.projects, and it
     * is recorded even when no account is selected, in which case nothing else changes.
     */
    private void selectProjectAtIndex(int index) {
        this.selectedProjectIndex = index;

        if (index == -1) {
            this.selectedProject = null;
            editTextProject.setText(R.string.dropdown_please_select);
        }
        else {
            if (selectedKeyAccount != null) {
                KeyAccountProject project = selectedKeyAccount.projects[index];
                this.selectedProject = project;
                
                String projectName = WordUtils.emptyOrValue(project.name);
                editTextProject.setText(WordUtils.capitalize(projectName));
            }
        }

        // projectNames must be non-null here, which the account selection guarantees. TYPE_NULL
        // keeps the keyboard from opening on a field with nothing to choose.
        if (projectNames.length == 0) {
            editTextProject.setInputType(InputType.TYPE_NULL);
        }
        else {
            editTextProject.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Example: index 2 takes keyAccounts[2], shows its capitalised name and loads its projects,
     * which also resets the project. -1 clears the account and leaves an empty project list.
     */
    private void selectItemAtIndex(int index) {
        this.selectedKeyAccountIndex = index;

        if (index == -1) {
            this.selectedKeyAccount = null;
            editTextKeyAccount.setText(R.string.dropdown_please_select);
            this.projectNames = new String[0];
        }
        else {
            KeyAccount selectedKeyAccount = keyAccounts[index];
            this.selectedKeyAccount = selectedKeyAccount;

            String keyAccount = WordUtils.emptyOrValue(selectedKeyAccount.name);
            editTextKeyAccount.setText(WordUtils.capitalize(keyAccount));

            loadProjectNames(selectedKeyAccount);
        }
    }

    /**
     * Names keep the order of account.projects, so a dialog position is also a project index. It
     * ends by selecting -1 so a project from a previous account is not kept.
     */
    private void loadProjectNames(KeyAccount account) {

        ArrayList<String> projectNames = new ArrayList<>();
        for (KeyAccountProject project : account.projects) {
            projectNames.add(project.name);
        }

        this.projectNames = projectNames.toArray(new String[0]);
        selectProjectAtIndex(-1);
    }
}
