/*
 * Shows an alert dialog for an eparts error status. handleError picks the dialog from the status
 * string. "unauthorized" offers to open AccountOptionsActivity, and "expired" offers to open the
 * EPARTS_BANK_URL resource via ACTION_VIEW. Anything else, including null, shows a generic server
 * error with no buttons. Each dialog is built and shown straight away on the given context.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.home.activities.AccountOptionsActivity

class EpartsPromptsDisplayer {

    fun handleError(context: Context, status: String?) {
        // A dialog cannot be attached to a finishing activity, so the call only logs and returns;
        // a context that is not an Activity skips this check.
        if (context is Activity && context.isFinishing) {
            Log.d("ErrorHandler", "we can't show messages anymore")
            return
        }

        // Matching is exact and case-sensitive, so "Unauthorized" falls through to the generic
        // message.
        when (status) {
            "unauthorized" -> showMessageInvalidCredentials(context)
            "expired" -> showMessageExpiredCredentials(context)
            else -> showGenericMessage(context)
        }
    }


    /**
     * This dialog has only a title and a message, so it closes only by back or by touching outside
     * it.
     */
    private fun showGenericMessage(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setMessage(context.getString(R.string.eparts_generic_server_error))
            .setTitle(context.getString(R.string.eparts_server_error))
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun showMessageInvalidCredentials(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setMessage( context.getString(R.string.eparts_gsdb_invalid_credentials))
            .setTitle(context.getString(R.string.eparts_invalid_credentials_title))
            .setPositiveButton( context.getString(R.string.dialog_button_account_options)) { dialog, which ->
                val startActivityOptions = Intent(context, AccountOptionsActivity::class.java)
                // The activity is started before the dialog is dismissed, and the negative button
                // only dismisses.
                context.startActivity(startActivityOptions)
                dialog.dismiss()
            }
            .setNegativeButton( context.getString(R.string.dialog_button_dismiss)){ dialog, which ->
                dialog.dismiss()
            }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun showMessageExpiredCredentials(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setMessage( context.getString(R.string.eparts_gsdb_expired_credentials))
            .setTitle( context.getString(R.string.eparts_expired_credentials_title))
            .setPositiveButton( context.getString(R.string.eparts_open_gsdb_option)) { dialog, which ->
                val epartsUrl = getEpartsUrl(context)
                // The URL comes from a string resource, and ACTION_VIEW lets the system choose an
                // app to open it.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(epartsUrl))
                context.startActivity(browserIntent)
                dialog.dismiss()
            }
            .setNegativeButton( context.getString(R.string.dialog_button_dismiss)){ dialog, which ->
                dialog.dismiss()
            }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun getEpartsUrl(context: Context): String {
        return context.getString(R.string.EPARTS_BANK_URL)
    }
}
