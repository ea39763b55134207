/*
 * Builds the request body for registering a HEM installation from a HEMInstallation model.
 * initRequestModel copies each scalar field across unchanged and turns every model sensor into a
 * HEMSensorRequest through that class's own initRequestModel. The SerializedName annotations give
 * Gson the hyphenated keys it writes, such as installation-id and appliance-pump, instead of the
 * property names.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests

import com.google.gson.annotations.SerializedName

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor

class HEMInstallationRequest {
        @SerializedName(value = "installation-id")
        var installationId: String? = null

        @SerializedName(value = "country")
        var country: String? = null

        @SerializedName(value = "postal")
        var postal: String? = null

        @SerializedName(value = "appliance-pump")
        var appliancePump: Boolean? = null

        @SerializedName(value = "appliance-solar")
        var applianceSolar: Boolean? = null

        @SerializedName(value = "solar-main")
        var solarMain: Int? = null

        /**
         * Starts as an empty list rather than null, so Gson writes an empty sensors array when the
         * model supplies no sensors.
         */
        @SerializedName(value = "sensors")
        var sensors: ArrayList<HEMSensorRequest> = arrayListOf()

    companion object {
        fun initRequestModel(hemInstallation: HEMInstallation): HEMInstallationRequest {
            val instance = HEMInstallationRequest()
            instance.installationId = hemInstallation.installationId
            instance.country = hemInstallation.country
            instance.postal = hemInstallation.postal
            instance.appliancePump = hemInstallation.appliancePump
            instance.applianceSolar = hemInstallation.applianceSolar
            instance.solarMain = hemInstallation.solarMain

            // A null sensor list on the model is skipped by the safe call and leaves sensors
            // empty; otherwise the sensors are added in the model's order.
            hemInstallation.sensors?.forEach {
                instance.sensors.add(HEMSensorRequest.initRequestModel(it))
            }
            return instance
        }
    }
}
