/*
 * Sends each two-factor call to the account service with an OtpRequest that carries only that
 * call's fields. The response then goes through handle, together with a mapper that picks the
 * value out of the body.
 */
package mob.exchange.tech.conn.data.repository.auth.otp

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.AccountApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.AccountErrorResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.otp.OtpRequest
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import retrofit2.HttpException
import retrofit2.Response

/**
 * The account's two-factor entries at the account service. Only status 200 counts as success; an
 * error carries the server's message.
 */
class OtpRepository(private val api: AccountApi) : IOtpRepository {

    override suspend fun list() = handle({ api.otpList() }) { it }

    /**
     * A null body maps to a null value, not to an error.
     */
    override suspend fun create(code: String) =
        handle({ api.createOtp(OtpRequest(code = code)) }) { it?.let { OtpMeta(it.backupCode, it.id, it.link) } }

    /**
     * The body is not read; a 200 alone yields true.
     */
    override suspend fun confirm(otpId: Long, backupCode: String) =
        handle({ api.confirmOtp(OtpRequest(id = otpId, backupCode = backupCode)) }) { true }

    /**
     * The value is the body's access token, which can be null even on a 200.
     */
    override suspend fun verify(emailToken: String, code: String) =
        handle({ api.verifyOtp(OtpRequest(token = emailToken, code = code)) }) { it?.access_token }

    override suspend fun delete(otpId: Long, code: String) =
        handle({ api.deleteOtp(OtpRequest(id = otpId, code = code)) }) { true }

    private suspend fun <B, T> handle(call: suspend () -> Response<B>, value: (B?) -> T?): BaseCoroutineResult<T> = try {
        val response = call()
        // A 200 without a body still succeeds and the mapper gets null; any other code becomes an
        // error with the server's message.
        if (response.code() == 200) BaseCoroutineResult(value(response.body()))
        else BaseCoroutineResult(error = BaseError(HttpException(response), AccountErrorResponse.of(response)?.message))
    } catch (e: Exception) {
        BaseCoroutineResult(e)
    }
}
