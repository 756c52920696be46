package mob.exchange.tech.conn.data.network.rest.datasource.account.executor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Sends the requests of the account services that act for the logged-in user.
 */
interface IRequestExecutor {

    /** Sends [request] on through [chain] as the logged-in user, and returns the server's response. */
    fun execute(chain: Interceptor.Chain, request: Request): Response
}
