/*
 * Holds one installation's energy-monitoring registration data for Gson under the serialized key
 * names, with sensors and their channels nested below, each carrying its own status. Country and
 * postal are derived only in setLocationProps, from an InstallationDetail.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models

import com.google.gson.annotations.SerializedName

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

class HEMInstallation : Serializable {
    @SerializedName("country")
    var country: String? = null

    @SerializedName("postal")
    var postal: String? = null

    @SerializedName("installation-id")
    var installationId: String? = null

    @SerializedName("appliance-pump")
    var appliancePump: Boolean? = null

    @SerializedName("appliance-solar")
    var applianceSolar: Boolean? = null

    @SerializedName("sensors")
    var sensors: ArrayList<HEMInstallationSensor>? = null

    @SerializedName("lead")
    var lead: Boolean? = null

    /**
     * When the status key is absent, this default stays, because Gson builds the object through
     * the no-argument constructor and overwrites only the keys it finds.
     */
    @SerializedName("status")
    var status: HEMInstallationStatus = HEMInstallationStatus.NO_SENSOR_REGISTERED

    @SerializedName("solar-main")
    var solarMain: Int = 0

    // Takes country and postal code from the first address that has both,
    // otherwise only the country of the default locale.
    fun setLocationProps(installationDetail: InstallationDetail) {
        // Sources are tried in this fixed order: installation address, customer, current end user,
        // then service partner. An address counts only if both its fields are non-empty, so an
        // address with a country but an empty postal code is skipped entirely.
        installationDetail.installation_address
            ?.let {
                if (!it.country.isNullOrEmpty() && !it.postal_code.isNullOrEmpty()) {
                    country = it.country
                    postal = it.postal_code
                    // This is a non-local return out of the inline let, so it ends the whole
                    // method and later sources cannot overwrite the first match.
                    return
                }
            }
        installationDetail.customer_details
            ?.address
            ?.let {
                if (!it.country.isNullOrEmpty() && !it.postal_code.isNullOrEmpty()) {
                    country = it.country
                    postal = it.postal_code
                    return
                }
            }
        installationDetail.current_end_user
            ?.address
            ?.let {
                if (!it.country.isNullOrEmpty() && !it.postal_code.isNullOrEmpty()) {
                    country = it.country
                    postal = it.postal_code
                    return
                }
            }
        installationDetail.service_partner
            ?.address
            ?.let {
                if (!it.country.isNullOrEmpty() && !it.postal_code.isNullOrEmpty()) {
                    country = it.country
                    postal = it.postal_code
                    return
                }
            }
        // postal is not touched here, so it keeps whatever it held before the call.
        country = Locale.getDefault().country
    }
}
