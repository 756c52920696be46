/*
 * Sends each password call to the account service and turns its empty response into a result
 * through handle. Status 200 gives true, any other status gives an error, and a thrown exception
 * is carried in the result instead of escaping.
 */
package mob.exchange.tech.conn.data.repository.auth.password

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.AccountApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.AccountErrorResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.password.ChangePasswordRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.password.RecoveryRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.password.ResetPasswordRequest
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import retrofit2.HttpException
import retrofit2.Response

/**
 * Password recovery and change with the account service. Only status 200 counts as success; an
 * error carries the server's message.
 */
class PasswordRepository(private val api: AccountApi) : IPasswordRepository {

    /**
     * The request holds only the address, and the reply has no body to read.
     */
    override suspend fun recover(email: String) = handle { api.recoverPassword(RecoveryRequest(email)) }

    override suspend fun reset(token: String, password: String) =
        handle { api.resetPassword(ResetPasswordRequest(token, password)) }

    override suspend fun change(oldPassword: String, newPassword: String) =
        handle { api.changePassword(ChangePasswordRequest(oldPassword, newPassword)) }

    /**
     * Takes the call as a suspending lambda so that all three calls share one status check and one
     * catch.
     */
    private suspend fun handle(call: suspend () -> Response<Unit>): BaseCoroutineResult<Boolean> = try {
        val response = call()
        if (response.code() == 200) BaseCoroutineResult(true)
        else BaseCoroutineResult(error = BaseError(HttpException(response), AccountErrorResponse.of(response)?.message))
    } catch (e: Exception) {
        // Network and parse failures are returned, not thrown, so callers only inspect the result.
        BaseCoroutineResult(e)
    }
}
