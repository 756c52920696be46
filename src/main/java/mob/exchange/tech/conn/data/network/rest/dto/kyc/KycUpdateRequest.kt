package mob.exchange.tech.conn.data.network.rest.dto.kyc

import com.google.gson.annotations.SerializedName

/**
 * The KYC profile, address and person together: the birthday as "yyyy-MM-dd", country and
 * nationality as ISO alpha-2 codes.
 */
class KycUpdateRequest(
    @SerializedName("address_1") val address1: String,
    @SerializedName("address_2") val address2: String,
    @SerializedName("city") val city: String,
    @SerializedName("zip") val zip: String,
    @SerializedName("country") val country: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("birthday") val birthday: String,
    @SerializedName("nationality") val nationality: String
)
