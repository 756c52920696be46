/*
 * Wraps three account REST calls (registration, resending the confirmation email and confirming an
 * email token) and turns every outcome into a SignUpApiResult instead of letting errors escape.
 * Each public method runs its call inside handleApiError. A returned status of 200 maps to a
 * success object, and any other returned status goes to getError, which parses the error body as
 * JSON. Exceptions thrown by the call are sorted by handleApiError: cancellation becomes
 * SignUpApiCancelJob, an HttpException gets its error body parsed the same way, and anything else
 * becomes SignUpApiError carrying the throwable.
 */
package mob.exchange.tech.conn.data.repository.auth.signup

import com.google.gson.Gson

import java.util.concurrent.CancellationException

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.AccountApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.signup.ResendRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.signup.SignupErrorResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.signup.SignupRequest
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiCancelJob
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiEmailIsConfirmed
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiEmailIsSent
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiError
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiResult

import retrofit2.HttpException
import retrofit2.Response

class SignupRepository(
    private val loginApi: AccountApi
) : ISignupRepository {
    /**
     * Shared by getError and handleApiError to parse error bodies into SignupErrorResponse.
     */
    private val gson = Gson()

    override suspend fun signup(email: String, password: String): SignUpApiResult {
        return handleApiError {
            val response = loginApi.register(SignupRequest(email, password))
            // Only exactly 200 counts as success, so any other code, including other 2xx codes, is
            // treated as an error.
            if (response.code() == 200) {
                SignUpApiEmailIsSent
            } else {
                getError(response)
            }
        }
    }

    override suspend fun resendEmail(email: String): SignUpApiResult {
        return handleApiError {
            val response = loginApi.resendEmail(ResendRequest(email))
            if (response.code() == 200) {
                SignUpApiEmailIsSent
            } else {
                getError(response)
            }
        }
    }

    override suspend fun confirmEmail(token: String): SignUpApiResult {
        return handleApiError {
            val response = loginApi.confirmEmail(token)
            if (response.code() == 200) {
                SignUpApiEmailIsConfirmed
            } else {
                getError(response)
            }
        }
    }

    /**
     * A missing body gives a null string, Gson returns null for it, and the following property
     * access throws; the generic catch turns that into SignUpApiError(throwable).
     */
    private fun getError(response: Response<Unit>): SignUpApiResult {
        return try {
            val errorResponse = response.errorBody()
            val errorBodyString = errorResponse?.string()
            val error = gson.fromJson(errorBodyString, SignupErrorResponse::class.java)
            // A server-supplied errorResult wins; otherwise the body's message is wrapped in a
            // plain SignUpApiError.
            error.errorResult ?: SignUpApiError(message = error.message)
        } catch (e: CancellationException) {
            SignUpApiCancelJob
        } catch (e: Exception) {
            SignUpApiError(throwable = e)
        }
    }

    /**
     * CancellationException is caught before the broader Exception branch, so cancellation is
     * reported as SignUpApiCancelJob rather than as an error.
     */
    private suspend fun handleApiError(successAction: suspend () -> SignUpApiResult): SignUpApiResult {
        return try {
            successAction.invoke()
        } catch (e: CancellationException) {
            SignUpApiCancelJob
        }  catch (e: HttpException) {
            try {
                val errorResponse = e.response()
                val errorBodyString = errorResponse?.errorBody()?.string()
                val error = gson.fromJson(errorBodyString, SignupErrorResponse::class.java)
                // Unlike getError, this keeps the HttpException as the throwable alongside the
                // parsed message.
                error.errorResult ?: SignUpApiError(throwable = e, message =  error.message)
            } catch (e: Exception) {
                SignUpApiError(throwable = e)
            }
        } catch (e: Exception) {
            SignUpApiError(throwable = e)
        }
    }
}
