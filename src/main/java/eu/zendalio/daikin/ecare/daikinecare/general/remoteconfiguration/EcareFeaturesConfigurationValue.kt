package eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration

/**
 * Feature flag values read from the remote configuration.
 */
class EcareFeaturesConfigurationValue(
    var featureEconfigWifiStorage : List<String>?,
    var featureInstallationsRecap : List<String>?,
    var featureCommissioningAssistant : List<String>?,
    var featureEparts : List<String>?,
    var featureAppUpdate : List<String>?,
    var featureQuickSearch : List<String>?,
    var featureDocuments : List<String>?,
    var featureHAASEliglible:List<String>?,
    var featureHEMSensorRegistration:List<String>?,
    var featureRFA:List<String>?,
)
