package eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration

/**
 * Source of per-user feature flags; call load() before any getter.
 */
interface RemoteConfigurationProvider {

    /**
     * Loading the configuration values from the provided source.
     */
    fun load()

    /**
     * Feature : Econfig Wifi Storage flag.
     */
    fun getFeatureEconfigWifiStorage(userKey : String): Boolean?

    /**
     * Feature : Installations Recap flag.
     */
    fun getFeatureInstallationsRecap(userKey : String): Boolean?

    /**
     * Feature : Commissioning Assistant flag.
     */
    fun getFeatureCommissioningAssistant(userKey : String): Boolean?

    /**
     * Feature : E-Part flag.
     */
    fun getFeatureEparts(userKey : String): Boolean?

    /**
     * Feature : AppUpdate flag.
     */
    fun getFeatureAppUpdate(userKey : String): Boolean?

    /**
     * Feature : Document flag.
     */
    fun getFeatureDocuments(userKey : String): Boolean?

    /**
     * Feature : QuickSearch flag.
     */
    fun getFeatureQuickSearch(userKey : String): Boolean?

    /**
     * Feature : HAAS flag.
     */
    fun getFeatureHAASEliglible(userKey : String): Boolean?

    /**
     * Feature : Hem Sensor Registration flag.
     */
    fun getFeatureHemSensorRegistration(userKey : String): Boolean?

    /**
     * Feature : RFA flag.
     */
    fun getFeatureRFA(userKey : String): Boolean?
}
