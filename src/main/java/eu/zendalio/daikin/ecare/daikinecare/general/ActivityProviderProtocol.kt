/*
 * Declares the feature-permission checks the app queries, each taking a Context and answering
 * whether the current user may use that feature, plus load to prepare what backs them.
 * ActivityProvider implements it with remote flags and user permissions.
 */
package eu.zendalio.daikin.ecare.daikinecare.general

import android.content.Context

interface ActivityProviderProtocol {
    fun load()

    fun canEparts(context: Context): Boolean
    fun canRecap(context: Context): Boolean
    fun canCommissioningAssistant(context: Context): Boolean
    fun canCommissioningWarning(context: Context): Boolean
    fun canAppUpdate(context: Context): Boolean
    @Deprecated("This check is no longer necessary (18/02/21). All users can transfer e-config over wifi.")
    fun canEconfigWifiStorage(context: Context): Boolean
    fun canDocuments(context: Context): Boolean
    fun canHAASEliglible(context: Context): Boolean
    fun canHemSensorRegistration(context: Context): Boolean
    fun canStartEDoctorSession(context: Context) : Boolean
    fun canEDoctorFromLoginscreen(context: Context) : Boolean

    fun canRFA(context: Context) : Boolean
}
