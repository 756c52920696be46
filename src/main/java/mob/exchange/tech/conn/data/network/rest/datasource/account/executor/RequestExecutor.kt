/*
 * Adds the bearer token when a request is sent through an interceptor chain.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.executor

import mob.exchange.tech.conn.data.storage.hawk.Settings
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Sends a request with the stored access token as its bearer token.
 */
class RequestExecutor : IRequestExecutor {

    /**
     * Settings.accessToken is read on every call, so a refreshed token is used from the next
     * request on. header() replaces any Authorization header the request already had.
     */
    override fun execute(chain: Interceptor.Chain, request: Request): Response =
        chain.proceed(request.newBuilder().header("Authorization", "Bearer ${Settings.accessToken}").build())
}
