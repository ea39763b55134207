/*
 * Holds the status of a single sensor channel, mapped by Gson from the names "0" to "2" and put
 * into a Parcel by constant name. Unlike HEMInstallationStatus, "0" here means VERIFIED, so the
 * same number maps to different constants in the two enums.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class HEMSensorChannelStatus(val value: Int) : Parcelable {
    @SerializedName("0") VERIFIED(0),
    @SerializedName("1") WARNING(1),
    @SerializedName("2") ERROR(2);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HEMSensorChannelStatus> {
            override fun createFromParcel(parcel: Parcel): HEMSensorChannelStatus {
                // Throws if the parcel holds null or a name outside these three constants.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<HEMSensorChannelStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
