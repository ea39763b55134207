/*
 * Shows a dialog listing the configurator modes from a string-array resource and passes the tapped
 * choice to the handler set on this fragment. The handler is a public field, so the caller must
 * assign it before the user taps; if it is null, the tap closes the dialog and no mode change
 * happens.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.interfaces.ChangeModeHandlerActivity;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests.EconfigMode;

public class ChangeModeFragment extends DialogFragment {
    /**
     * Read only when an item is tapped, so it can be set or replaced at any point before then.
     */
    public ChangeModeHandlerActivity mHandlerActivity;
    /**
     * Positions in the resource array: item 0 maps to Easy and item 1 to Advanced, so the array
     * order must match. Any other index matches no case and is ignored.
     */
    private static final int mEasy = 0;
    private static final int mAdvanced = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_econfigurator_mode)
                .setItems(R.array.econfiguratorModes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                        switch (which){
                            case mEasy:
                                if(mHandlerActivity != null)mHandlerActivity.changeMode(EconfigMode.Easy);
                                break;
                            case mAdvanced:
                                if(mHandlerActivity != null)mHandlerActivity.changeMode(EconfigMode.Advanced);
                                break;
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
