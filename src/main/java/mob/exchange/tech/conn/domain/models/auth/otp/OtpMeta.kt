/*
 * Carries a backup code, an OTP id and a link between Android components by writing them to a
 * Parcel and reading them back in the same order.
 */
package mob.exchange.tech.conn.domain.models.auth.otp

import android.os.Parcel
import android.os.Parcelable

data class OtpMeta(
    val backupCode: String,
    val otpId: Long,
    val link: String,
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order (string, long, string); a null string read throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(backupCode)
        parcel.writeLong(otpId)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtpMeta> {
        override fun createFromParcel(parcel: Parcel): OtpMeta {
            return OtpMeta(parcel)
        }

        override fun newArray(size: Int): Array<OtpMeta?> {
            return arrayOfNulls(size)
        }
    }
}
