/*
 * Describes one sensor of an installation and its measurement channels, using the same Gson key
 * mapping as HEMInstallation, which holds a list of these.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class HEMInstallationSensor : Serializable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("macAddress")
    var macAddress: String? = null

    @SerializedName("registered")
    var registered: Boolean? = null

    @SerializedName("connectionStatus")
    var connectionStatus: Boolean? = null

    /**
     * Stays NO_SENSOR_REGISTERED when the JSON has no status key.
     */
    @SerializedName("status")
    var status: HEMInstallationStatus = HEMInstallationStatus.NO_SENSOR_REGISTERED

    @SerializedName("channels")
    var channels: ArrayList<HEMSensorChannel>? = null

    @SerializedName("timestamp")
    var timestamp: Int? = null
}
