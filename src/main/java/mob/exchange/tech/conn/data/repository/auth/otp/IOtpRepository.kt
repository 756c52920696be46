/*
 * Declares the account's two-factor entries: listing them, creating one from a code, confirming it
 * with its backup code, turning it on through the e-mailed token, and deleting it.
 */
package mob.exchange.tech.conn.data.repository.auth.otp

import mob.exchange.tech.conn.domain.models.auth.otp.Otp
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

interface IOtpRepository {

    suspend fun list(): BaseCoroutineResult<List<Otp>>

    suspend fun create(code: String): BaseCoroutineResult<OtpMeta>

    /**
     * True when the server accepted the backup code.
     */
    suspend fun confirm(otpId: Long, backupCode: String): BaseCoroutineResult<Boolean>

    /** Turns the entry of the e-mailed [emailToken] on; the value is the new access token. */
    suspend fun verify(emailToken: String, code: String): BaseCoroutineResult<String>

    suspend fun delete(otpId: Long, code: String): BaseCoroutineResult<Boolean>
}
