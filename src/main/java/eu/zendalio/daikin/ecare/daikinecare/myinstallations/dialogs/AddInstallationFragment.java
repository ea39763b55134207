/*
 * Shows a dialog listing ways to start an installation and passes the tapped option to a handler.
 * The list entries come from a string array resource. The tapped index is matched against the two
 * constants and calls one of the handler's two methods. The host must set the handler field before
 * the user taps, or the tap is only logged.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.interfaces.InstallationStarterHandlerActivity;

public class AddInstallationFragment extends DialogFragment {
    /**
     * These indices follow the order of entries in the options array: index 0 starts from a lead
     * and index 1 starts a new installation.
     */
    private static final int startFromLead = 0;
    private static final int startNew = 1;

    /**
     * Public so the host can set it after creating the fragment; it is read only when an item is
     * tapped.
     */
    public InstallationStarterHandlerActivity mHandlerActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.addInstallationTitleStartFromLead)
            .setItems(R.array.addInstallationOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("AddInstallationDlg", "selected item at index " + which);

                    // Any index other than 0 or 1 leaves the switch with no action, so new array
                    // entries need a matching case here.
                    switch(which) {
                        case startFromLead:
                            if(mHandlerActivity != null) {
                                mHandlerActivity.startChooseLeadForNewInstallation();
                            }
                            break;
                        case startNew:
                            if(mHandlerActivity != null) {
                                mHandlerActivity.startNewInstallation();
                            }
                            break;
                    }
                }
            });
        return dialogBuilder.create();
    }
}
