/*
 * Two singleton account kinds, made Parcelable with nothing in the parcel. Writing stores nothing,
 * and each CREATOR hands back the same object, so unparcelling keeps identity and `when` checks
 * still match. Derivatives is the default.
 */
package mob.exchange.tech.conn.ui.fragments.margin.transfer

import android.os.Parcel
import android.os.Parcelable

/**
 * Which margin a screen works on: a spot pair's isolated margin or a perpetual's. Each object
 * parcels to itself.
 */
sealed class MarginAccountType : Parcelable {
    object Spot : MarginAccountType() {
        @JvmField
        val CREATOR = creator(Spot)
    }

    object Derivatives : MarginAccountType() {
        @JvmField
        val CREATOR = creator(Derivatives)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        fun default(): MarginAccountType = Derivatives

        /**
         * Ignores the parcel and always returns the given object. newArray gives an array of
         * nulls.
         */
        private inline fun <reified T : MarginAccountType> creator(value: T) = object : Parcelable.Creator<T> {
            override fun createFromParcel(source: Parcel) = value
            override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
        }
    }
}
