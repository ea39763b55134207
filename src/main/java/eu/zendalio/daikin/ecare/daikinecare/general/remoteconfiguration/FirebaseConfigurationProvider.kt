package eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Locale

/**
 * Answers per-user feature flags from one Firebase Remote Config JSON value; each flag holds a
 * list of user keys that have the feature.
 */
class FirebaseConfigurationProvider : RemoteConfigurationProvider {

    /**
     * Set only by load(); every getter throws UninitializedPropertyAccessException if called
     * before load().
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig

    companion object {
        private const val TAG = "FirebaseConfig"

        private const val ECARE_FEATURES = "ecareFeatures"
    }

    /**
     * Starts fetch and activate and returns at once; the getters read the values active when they
     * are called.
     */
    override fun load() {
        Log.d(TAG, "Loading Remote Configuration.")

        remoteConfig = FirebaseRemoteConfig.getInstance()

        // A failed fetch is only logged, so getters then read whatever values were already active,
        // or defaults. fetchAndActivate returns a Task; callers run on the main thread, so its
        // outcome is logged when it completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(TAG, "Remote Configuration activated")
            } else {
                Log.e(TAG, "Remote Configuration failed to activate.", task.exception)
            }
        }
    }

    /**
     * Returns null when the JSON is absent or the key list is missing, true only when userKey is
     * listed, and false otherwise.
     */
    override fun getFeatureEconfigWifiStorage(userKey: String): Boolean? {
        // An unset key yields an empty string, which Gson parses to null, so the getter returns
        // null.
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            // Both sides are lowercased with the default locale, so "ABC" in the list matches the
            // key "abc"; results can differ under locales with special casing rules, such as
            // Turkish dotted and dotless i.
            it.featureEconfigWifiStorage?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureInstallationsRecap(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureInstallationsRecap?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    /**
     * Check if feature for user should be enabled.
     */
    override fun getFeatureCommissioningAssistant(userKey: String): Boolean? {
        // Parses the whole JSON again on every call; the same pattern holds for each getter here.
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureCommissioningAssistant?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureEparts(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureEparts?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureAppUpdate(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureAppUpdate?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureDocuments(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureDocuments?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureQuickSearch(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureQuickSearch?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureHAASEliglible(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureHAASEliglible?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureHemSensorRegistration(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            // The JSON field name uses upper-case HEM, unlike the method name.
            it.featureHEMSensorRegistration?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }

    override fun getFeatureRFA(userKey: String): Boolean? {
        val dataJson = remoteConfig.getString(ECARE_FEATURES)
        // Get Feature state from Configuration Values
        return Gson().fromJson(dataJson, EcareFeaturesConfigurationValue::class.java)?.let {
            it.featureRFA?.map { element ->
                element.lowercase(Locale.getDefault())
            }?.contains(userKey.lowercase(Locale.getDefault()))
        }
    }
}
