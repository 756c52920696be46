/*
 * Holds the KYC record parsed by Gson. Every profile field is nullable, so a part the server
 * leaves out arrives as null. The step flags sit in the nested Steps class.
 */
package mob.exchange.tech.conn.data.network.rest.dto.kyc

import com.google.gson.annotations.SerializedName
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList

/**
 * The account's KYC record: the profile (as KycUpdateRequest sends it), the phone, the photos, the
 * status, and which of the four steps the server counts as done.
 */
class KycResponse(
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName("nationality") val nationality: String? = null,
    @SerializedName("address_1") val address1: String? = null,
    @SerializedName("address_2") val address2: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("zip") val zip: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("photos") val photos: KycPhotoInfoList? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("steps") val steps: Steps? = null
) {
    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor. A flag missing
     * from the JSON therefore stays false, and a missing steps object leaves steps null.
     */
    class Steps(
        @SerializedName("mobile") val mobile: Boolean = false,
        @SerializedName("person") val person: Boolean = false,
        @SerializedName("address") val address: Boolean = false,
        @SerializedName("identity") val identity: Boolean = false
    )
}
