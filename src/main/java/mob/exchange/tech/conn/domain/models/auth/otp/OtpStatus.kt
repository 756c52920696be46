/*
 * Gson turns the server's "active" and "not_active" into these constants through their
 * SerializedName.
 */
package mob.exchange.tech.conn.domain.models.auth.otp

import com.google.gson.annotations.SerializedName

/**
 * An entry is active once its creation is verified; until then it does not guard the account.
 */
enum class OtpStatus {
    @SerializedName("active") ACTIVE,
    @SerializedName("not_active") NOT_ACTIVE
}
