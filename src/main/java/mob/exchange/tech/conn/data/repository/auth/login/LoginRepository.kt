/*
 * Logs in with the account service in one or two steps. login sends the e-mail and password; when
 * the answer carries an OTP token, handle keeps it in otpToken and reports OTP_REQUIRED, and
 * loginOtp later sends that token with the user's code. Both calls share handle, which chooses
 * between error, second step and success. loginOtp belongs after a login that answered
 * OTP_REQUIRED, since only that answer stores the token it sends.
 */
package mob.exchange.tech.conn.data.repository.auth.login

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.AccountApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.AccountErrorResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.login.LoginOtpRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.login.LoginRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.login.LoginResponse
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.auth.login.LoginCredentials
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import retrofit2.HttpException
import retrofit2.Response

/**
 * Logs in with the account service. An accepted login leaves its access token, session and API key
 * pair in Settings; one that asks for the two-factor code keeps the server's token for that step.
 */
class LoginRepository(private val api: AccountApi) : ILoginRepository {

    override var credentials: LoginCredentials? = null

    /**
     * Written only by handle, so a newer OTP answer replaces an older token.
     */
    private var otpToken = ""

    override suspend fun login(email: String, password: String) = handle { api.login(LoginRequest(email, password)) }

    override suspend fun loginOtp(code: String) = handle { api.loginOtp(LoginOtpRequest(otpToken, code)) }

    /**
     * Only status 200 with a body counts as an answer; anything else is an error carrying the
     * server's message.
     */
    private suspend fun handle(call: suspend () -> Response<LoginResponse>): BaseCoroutineResult<LoginStatus> = try {
        val response = call()
        val body = response.body()
        when {
            // Checked first: a 401, or a 200 without a body, becomes an error before any field is
            // read.
            response.code() != 200 || body == null ->
                BaseCoroutineResult(error = BaseError(HttpException(response), AccountErrorResponse.of(response)?.message))
            // Tested before anything is saved, so the first step of a two-factor login leaves
            // Settings untouched.
            body.otpToken != null -> {
                otpToken = body.otpToken
                BaseCoroutineResult(LoginStatus.OTP_REQUIRED)
            }
            else -> {
                // Missing fields are stored as empty strings.
                Settings.accessToken = body.accessToken.orEmpty()
                Settings.session = body.session.orEmpty()
                Settings.saveKeys(body.apiKey.orEmpty(), body.secretKey.orEmpty())
                BaseCoroutineResult(LoginStatus.LOGGED_IN)
            }
        }
    } catch (e: Exception) {
        // Thrown failures come back inside the result.
        BaseCoroutineResult(e)
    }
}
