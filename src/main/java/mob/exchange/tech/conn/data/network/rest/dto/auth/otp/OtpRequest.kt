package mob.exchange.tech.conn.data.network.rest.dto.auth.otp

import com.google.gson.annotations.SerializedName

/**
 * The body of the two-factor calls; each call fills the fields it needs: the entry [id], the
 * authenticator's [code], the entry's [backupCode], the e-mailed [token].
 */
data class OtpRequest(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("backup_code") val backupCode: String? = null,
    @SerializedName("token") val token: String? = null
)
