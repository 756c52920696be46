package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * A futures symbol's margin rules.
 */
data class ConfigResponse(
    @SerializedName("force_close_fee") val forceCloseFee: Double? = null
)
