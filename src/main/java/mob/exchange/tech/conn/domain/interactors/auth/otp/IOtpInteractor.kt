/*
 * Declares the lifecycle of the two-factor entries: list them, create one, confirm its backup
 * code, verify it with the e-mailed token, and delete one. Creation needs createOtp, confirmSaving
 * and verify in that order before the entry is active.
 */
package mob.exchange.tech.conn.domain.interactors.auth.otp

import mob.exchange.tech.conn.domain.models.auth.otp.Otp
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

interface IOtpInteractor {

    suspend fun getOtpList(): BaseCoroutineResult<List<Otp>>

    /**
     * A new entry, not active yet. While two-factor authentication is on, [code] is the code of an
     * active entry; the first entry needs none.
     */
    suspend fun createOtp(code: String): BaseCoroutineResult<OtpMeta>

    /** The user typed the entry's [backupCode] again; the server then e-mails a confirmation token. */
    suspend fun confirmSaving(otpId: Long, backupCode: String): BaseCoroutineResult<Boolean>

    /** Turns the entry on with the e-mailed token and the authenticator's [code]. */
    suspend fun verify(emailToken: String, code: String): BaseCoroutineResult<String>

    /**
     * Removing an entry takes a validationCode along with its id.
     */
    suspend fun deleteOtp(id: Long, validationCode: String): BaseCoroutineResult<Boolean>
}
