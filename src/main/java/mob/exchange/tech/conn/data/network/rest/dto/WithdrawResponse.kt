package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/** The withdrawal's transaction. */
data class WithdrawResponse(@SerializedName("id") val id: String = "")
