/*
 * Holds a country name, two codes and a phone value, all defaulting to empty strings, and makes
 * them Parcelable so they can be passed between Android components.
 */
package mob.exchange.tech.conn.domain.models.kyc

import android.os.Parcel
import android.os.Parcelable

data class IsoCountry(
    val country: String = "",
    val codeV2: String = "",
    val codeV3: String = "",
    val phoneNumber: String = ""
) : Parcelable {

    /**
     * The four strings are read back in writeToParcel's order; any null read throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(codeV2)
        parcel.writeString(codeV3)
        parcel.writeString(phoneNumber)
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IsoCountry> {
        override fun createFromParcel(parcel: Parcel): IsoCountry {
            return IsoCountry(parcel)
        }

        override fun newArray(size: Int): Array<IsoCountry?> {
            return arrayOfNulls(size)
        }
    }

}
