/*
 * Holds an installation id, a professional id and an array of sensor strings. setMacAddresses
 * fills all three in one call and stores the caller's array reference, so later changes to that
 * array show in the request.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests

class HEMSensorMacAddressesRequest {
    var installationId: String? = null
    var professionalId: String? = null
    var hemSensors: Array<String> = arrayOf()

    companion object {
        fun setMacAddresses(installationId: String?, professionalId: String?, hemSensors: Array<String>): HEMSensorMacAddressesRequest {
            val instance = HEMSensorMacAddressesRequest()
            instance.installationId = installationId
            instance.professionalId = professionalId
            instance.hemSensors = hemSensors
            return instance
        }
    }
}
