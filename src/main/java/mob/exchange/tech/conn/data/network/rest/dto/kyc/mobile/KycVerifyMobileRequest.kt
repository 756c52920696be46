package mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile

import com.google.gson.annotations.SerializedName

/** The code the server texted to the phone. */
data class KycVerifyMobileRequest(@SerializedName("code") val code: String)
