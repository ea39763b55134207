/*
 * Reacts to broadcasts by logging the intent's action, component and extras. It asks
 * ConnectionState.isOnline for a result only when the receiving context is a
 * BaseInstallationWizardActivity, and it passes itself as the listener. Its isOnline and isOffline
 * callbacks have empty bodies.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.BaseInstallationWizardActivity

class ConnectivityChangeReceiver()  : BroadcastReceiver(), ConnectionStateResultListener {
    override fun onReceive(context: Context?, intent: Intent) {
        debugIntent(intent, "connchanger")
        // A null context fails the is check, so that broadcast is only logged.
        if (context is BaseInstallationWizardActivity) {
            ConnectionState.isOnline(this)
        }
    }

    /**
     * Logs at verbose level under the given tag, and writes "no extras" only when the intent
     * carries no bundle.
     */
    private fun debugIntent(intent: Intent, tag: String) {
        Log.v(tag, "action: " + intent.action)
        Log.v(tag, "component: " + intent.component)
        val extras = intent.extras
        if (extras != null) {
            if ( extras.containsKey("noConnectivity")) {
                extras.getBoolean("noConnectivity")
            }
        } else {
            Log.v(tag, "no extras")
        }
    }

    override fun isOnline() {
    }

    override fun isOffline() {

    }
}
