package mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile

import com.google.gson.annotations.SerializedName

/** A phone number: the country's calling code and the national number. */
data class KycSaveMobileRequest(
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("phone") val phone: String
)
