/*
 * Callback through which a commissioning warning component reports a triggered commissioning
 * action.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.components.InstallationCommissioningWarningComponent

interface CommissioningWarningDelegate {
    fun didTriggerAction(action: InstallationCommissioningWarningComponent.CommissioningActions)
}
