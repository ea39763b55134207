/*
 * Decides which app features the current user may use. Most checks first need a stored user email
 * from SettingsService, then let a remote configuration flag for that email grant access, and
 * otherwise fall back to the user's own permission method. The remote provider is injected through
 * the constructor and defaults to the Firebase-backed one. The e-Doctor checks rely instead on the
 * system locale and whether a user exists. The RFA check combines the remote flag with a user
 * setting.
 */
package eu.zendalio.daikin.ecare.daikinecare.general

import android.content.Context
import android.content.res.Resources
import android.util.Log

import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat

import eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration.FirebaseConfigurationProvider
import eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration.RemoteConfigurationProvider
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

import java.util.Locale

class ActivityProvider(val remoteConfiguration: RemoteConfigurationProvider = FirebaseConfigurationProvider()) : ActivityProviderProtocol {

    companion object {
        private const val TAG = "ActivityProvider"
    }

    /**
     * Only delegates to the remote provider. Every check below queries that provider again on each
     * call rather than caching its flags.
     */
    override fun load() {
        remoteConfiguration.load()
    }

    /**
     * Shared pattern: with no email, log a warning and deny. A remote flag of true grants access
     * whatever the user's own permission says. A null or false flag falls through to the user's
     * own permission, and a missing user object denies. Example: flag null and canOrderParts true
     * gives true; flag true and no user object also gives true.
     */
    override fun canEparts(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureEparts(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canOrderParts(context) ?: false
    }

    override fun canRecap(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureInstallationsRecap(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canInstallationsRecap(context) ?: false
    }

    override fun canCommissioningAssistant(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureCommissioningAssistant(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canCommissioningAssistant(context) ?: false
    }

    override fun canCommissioningWarning(context: Context): Boolean {
        // The assistant check runs first, so a remote override for the assistant lets this
        // continue. The warning itself still needs the user's own
        // canCommissioningAssistantWarning, and a missing user gives false.
        if (!canCommissioningAssistant(context)) {
            return false;
        }

        return SettingsService.getUser()?.canCommissioningAssistantWarning(context) ?: false
    }

    override fun canAppUpdate(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureAppUpdate(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canAppUpdate(context) ?: false
    }

    /**
     * Still applies the same email, override and user sequence as the active checks.
     */
    @Deprecated("This check is no longer necessary (18/02/21). All users can transfer e-config over wifi.")
    override fun canEconfigWifiStorage(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureEconfigWifiStorage(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canEconfigWifiStorage(context) ?: false
    }

    override fun canDocuments(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureDocuments(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canDocuments(context) ?: false
    }

    override fun canHAASEliglible(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureHAASEliglible(userEmail)
        // Whether or not the flag is true, the result comes from the user's professional
        // isHaasEnabled, or false when there is no user object.
        if (overrideFlag != null && overrideFlag) {
            val user = SettingsService.getUser()
            if (user != null) {
                return user.professional.isHaasEnabled
            }
            return false
        }

        val user = SettingsService.getUser()
        if (user != null) {
            return user.professional.isHaasEnabled
        }
        return false
    }

    override fun canHemSensorRegistration(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        val overrideFlag = remoteConfiguration.getFeatureHemSensorRegistration(userEmail)
        if (overrideFlag != null && overrideFlag) {
            return true
        }

        return SettingsService.getUser()?.canHemSensorRegistration(context) ?: false
    }

    override fun canStartEDoctorSession(context: Context) : Boolean {
        // With a user present, that user's own answer is final, even if false. Only when no user
        // object is stored does the login-screen rule decide.
        return SettingsService.getUser()?.canStartEDoctorSession(context) ?: canEDoctorFromLoginscreen(context)
    }

    override fun canEDoctorFromLoginscreen(context: Context) : Boolean {

        // Reads the device's system configuration, not the app's resources, so an in-app language
        // choice has no effect here.
        val locales: LocaleListCompat = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        if (locales.size() > 0) {
            // Only the first locale's country counts, compared in lowercase. Example: a first
            // locale fr_FR, with no email stored, gives true; once an email is set it gives false.
            if (locales[0]?.country?.toLowerCase(Locale.ROOT) == "fr") {
                return SettingsService.getUserEmail() == null
            }
        }
        return false
    }

    override fun canRFA(context: Context): Boolean {
        val userEmail = SettingsService.getUserEmail()
        if (userEmail == null) {
            Log.w(TAG, "Attempt to retrieve permission before a User has been set.")
            return false
        }

        var featureRFA = remoteConfiguration.getFeatureRFA(userEmail)
        val userAllow_book_assistance = SettingsService.getUserSettings()?.allow_book_assistance
        // Unlike the other checks, this does not consult the user's own permission methods. Access
        // comes from a true remote flag or an allow_book_assistance setting of exactly true, and
        // null settings count as not allowed.
        return (featureRFA != null && featureRFA) || (userAllow_book_assistance == true)
    }
}
