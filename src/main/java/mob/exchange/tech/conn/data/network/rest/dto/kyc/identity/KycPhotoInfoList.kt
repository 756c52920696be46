package mob.exchange.tech.conn.data.network.rest.dto.kyc.identity

import com.google.gson.annotations.SerializedName

/** The photos a KYC record holds, by kind. */
class KycPhotoInfoList(
    @SerializedName("identity") val identity: List<KycPhotoInfo> = emptyList(),
    @SerializedName("selfie") val selfie: List<KycPhotoInfo> = emptyList(),
    @SerializedName("address") val address: List<KycPhotoInfo> = emptyList()
)

/** A photo of the record, by its file [name]. */
class KycPhotoInfo(@SerializedName("name") val name: String = "")
