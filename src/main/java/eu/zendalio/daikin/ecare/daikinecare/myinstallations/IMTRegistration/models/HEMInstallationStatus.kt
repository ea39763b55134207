/*
 * Lists the registration states that an installation or sensor can report. Gson maps the JSON
 * names "0" to "3" onto the constants, and Parcelable lets a status travel in a Parcel.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class HEMInstallationStatus(val value: Int) : Parcelable {
    @SerializedName("0") NO_SENSOR_REGISTERED(0),
    @SerializedName("1") WARNING(1),
    @SerializedName("2") ERROR(2),
    @SerializedName("3") VERIFIED(3);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the constant's name, not value, and createFromParcel reverses this with valueOf.
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HEMInstallationStatus> {
            override fun createFromParcel(parcel: Parcel): HEMInstallationStatus {
                // Throws on a null string or an unknown name.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<HEMInstallationStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
