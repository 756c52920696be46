package mob.exchange.tech.conn.data.network.rest.dto.auth.otp

import com.google.gson.annotations.SerializedName

/**
 * A new two-factor entry: its [id], the [backupCode] (the authenticator's secret, to write down)
 * and the `otpauth://` [link] that sets an authenticator app up.
 */
class OtpCreateResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("backup_code") val backupCode: String,
    @SerializedName("link") val link: String
)
