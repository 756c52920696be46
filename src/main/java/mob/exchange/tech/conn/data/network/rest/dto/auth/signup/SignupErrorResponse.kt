/*
 * Reads the sign-up error body. Only the code "email_confirmed" is turned into a result,
 * SignUpApiEmailIsConfirmed. Every other code, including none, gives null, so the caller handles
 * it as a failure with its message.
 */
package mob.exchange.tech.conn.data.network.rest.dto.auth.signup

import com.google.gson.annotations.SerializedName
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiEmailIsConfirmed
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiResult

/**
 * The error body of the sign-up calls: the server's [message] and an error [code]. A code that
 * tells of a state rather than a failure is read as that state's result.
 */
class SignupErrorResponse(
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null
) {
    /** The result [code] stands for: an e-mail that is already confirmed, or none. */
    val errorResult: SignUpApiResult?
        get() = if (code == EMAIL_CONFIRMED) SignUpApiEmailIsConfirmed else null

    private companion object {
        /**
         * The comparison is exact and case-sensitive.
         */
        const val EMAIL_CONFIRMED = "email_confirmed"
    }
}
