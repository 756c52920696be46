/*
 * Passes each two-factor call straight to the repository; only verify adds a step.
 */
package mob.exchange.tech.conn.domain.interactors.auth.otp

import mob.exchange.tech.conn.data.repository.auth.otp.IOtpRepository
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache

/**
 * The verified creation's access token is kept in [cache], where the creation flow reads it.
 */
class OtpInteractor(private val repository: IOtpRepository, private val cache: OtpCreationCache) : IOtpInteractor {

    override suspend fun getOtpList() = repository.list()

    override suspend fun createOtp(code: String) = repository.create(code)

    override suspend fun confirmSaving(otpId: Long, backupCode: String) = repository.confirm(otpId, backupCode)

    /**
     * A result with a value stores it as the access token; a failed verification leaves the
     * cache's previous token in place.
     */
    override suspend fun verify(emailToken: String, code: String) =
        repository.verify(emailToken, code).also { result -> result.value?.let { cache.accessToken = it } }

    override suspend fun deleteOtp(id: Long, validationCode: String) = repository.delete(id, validationCode)
}
