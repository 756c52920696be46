/*
 * Passes every KYC call to the shared request executor and adds no retry of its own, so
 * expired-session answers reach the caller unchanged.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.interceptor

import mob.exchange.tech.conn.data.network.rest.datasource.account.executor.IRequestExecutor
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the KYC calls as the logged-in user. An expired KYC session (HTTP 420/421) goes back to
 * the caller, which renews it with the authenticator's code (KycSessionInteractor).
 */
class KycSessionInterceptor(private val executor: IRequestExecutor) : Interceptor {

    /**
     * The request goes to the executor exactly as the chain supplied it; no header or body is
     * changed here.
     */
    override fun intercept(chain: Interceptor.Chain): Response = executor.execute(chain, chain.request())
}
