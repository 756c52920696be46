/*
 * Holds the margin rules parsed by Gson and is made Parcelable by hand. writeToParcel writes the
 * seven nullable Doubles in a fixed order, and createFromParcel reads them back by index in that
 * same order. The order of values, the count 7 and the constructor call must stay in step.
 */
package mob.exchange.tech.conn.data.network.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A futures symbol's margin rules.
 */
data class ConfigResponse(
    @SerializedName("force_close_fee") val forceCloseFee: Double? = null,
    @SerializedName("max_initial_leverage") val maxInitialLeverage: Double? = null,
    @SerializedName("margin_call_leverage_mul") val marginCallLeverageMul: Double? = null,
    @SerializedName("liquidation_leverage_mul") val liquidationLeverageMul: Double? = null,
    @SerializedName("limit_base") val limitBase: Double? = null,
    @SerializedName("limit_power") val limitPower: Double? = null,
    @SerializedName("unlimited_threshold") val unlimitedThreshold: Double? = null
) : Parcelable {

    /**
     * This order must match the constructor's parameter order, because createFromParcel passes the
     * values back by position.
     */
    private val values get() = listOf(forceCloseFee, maxInitialLeverage, marginCallLeverageMul, liquidationLeverageMul, limitBase, limitPower, unlimitedThreshold)

    /**
     * writeValue records a type tag with each value, so a null is written as null and not as 0.0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = values.forEach { dest.writeValue(it) }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ConfigResponse> {
        override fun createFromParcel(source: Parcel): ConfigResponse {
            // Example: with forceCloseFee null and maxInitialLeverage 10.0, v[0] is null and v[1]
            // is 10.0. Adding a field means raising 7 here.
            val v = List(7) { source.readValue(Double::class.java.classLoader) as Double? }
            return ConfigResponse(v[0], v[1], v[2], v[3], v[4], v[5], v[6])
        }

        /**
         * Android needs this factory to build arrays when unparcelling lists.
         */
        override fun newArray(size: Int) = arrayOfNulls<ConfigResponse>(size)
    }
}
