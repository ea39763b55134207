/*
 * Wraps one sensor's MAC address for the installation request; initRequestModel copies only
 * macAddress, which Gson writes under mac-address.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests

import com.google.gson.annotations.SerializedName

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor

class HEMSensorRequest {
    @SerializedName(value = "mac-address")
    var macAddress: String? = null

    companion object {
        fun initRequestModel(hemSensor: HEMInstallationSensor): HEMSensorRequest {
            val instance = HEMSensorRequest()
            instance.macAddress = hemSensor.macAddress
            return instance
        }
    }
}
