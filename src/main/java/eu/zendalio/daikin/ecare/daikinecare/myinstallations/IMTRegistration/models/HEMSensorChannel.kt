/*
 * Describes one measurement channel of a sensor as read by Gson, and turns its appliance code into
 * a localized label for display.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models

import android.content.Context

import com.google.gson.annotations.SerializedName

import eu.zendalio.daikin.ecare.daikinecare.R

import java.io.Serializable

class HEMSensorChannel : Serializable {
    @SerializedName("channelId")
    var channelId: Int? = null

    @SerializedName("channelAppliance")
    var channelAppliance : String? = null

    @SerializedName("polarity")
    var polarity : String? = null

    @SerializedName("phase")
    var phase : String? = null

    @SerializedName("connectionStatus")
    var connectionStatus: Boolean? = null

    @SerializedName("status")
    var status: HEMSensorChannelStatus? = null

    /**
     * Only the exact codes "PV" and "HeatPump" get their own labels. Any other code, including
     * null or a different case such as "pv", falls back to the main label.
     */
    fun getChannelApplianceName(context: Context): String {
        return when(channelAppliance){
            "PV" -> context.getString(R.string.solar_panels_pv)
            "HeatPump" -> context.getString(R.string.heat_pump_outdoor_unit)
            else -> context.getString(R.string.main)
        }
    }
}
