/*
 * Sends account calls through the request executor and, on a 401, renews the access token once and
 * repeats the call a single time. Calls whose path has a public segment skip the executor
 * entirely. The token and session live in Settings, which every instance reads and writes. The
 * synchronized refresh lets concurrent calls that failed with the same token share one renewal.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.interceptor

import kotlinx.coroutines.runBlocking
import mob.exchange.tech.conn.data.network.rest.datasource.account.executor.IRequestExecutor
import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.SessionApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.session.RefreshOtpRequest
import mob.exchange.tech.conn.data.storage.hawk.Settings
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the account calls as the logged-in user, except those with a path segment in
 * [publicSegments]. When the server answers 401 (the access token expired), the session renews the
 * token and the call is sent once more.
 */
class RefreshSessionInterceptor(
    private val sessionApi: SessionApi,
    private val executor: IRequestExecutor,
    private val publicSegments: List<String>
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Any single matching segment is enough, so "/account/public/x" with "public" in the list
        // bypasses the executor.
        if (request.url.pathSegments.any { it in publicSegments }) return chain.proceed(request)
        // The token is captured before sending, so refresh can tell whether another call has
        // already replaced it.
        val token = Settings.accessToken
        val response = executor.execute(chain, request)
        // On a non-401 answer, or a failed renewal, the first response is returned as it is, so
        // the caller still gets the 401.
        if (response.code != UNAUTHORIZED || !refresh(token)) return response
        // The first response is closed before the retry so its body and connection are released.
        response.close()
        // Only one retry is made; a second 401 is returned without another renewal.
        return executor.execute(chain, request)
    }

    /**
     * Renews [expiredToken] with the stored session; calls that found the same token expired at
     * once wait here and use the one renewal. False when the session could not renew it.
     */
    @Synchronized
    private fun refresh(expiredToken: String): Boolean {
        // Example: calls A and B both send with token T and get 401. A renews T to T2. B then
        // enters, sees T2 instead of T, and retries without another renewal.
        if (Settings.accessToken != expiredToken) return true
        // runBlocking blocks this OkHttp thread while holding the lock, so the other waiting calls
        // stay blocked until the renewal ends.
        val response = runBlocking { sessionApi.refreshToken(RefreshOtpRequest(Settings.session)) }
        val body = response.body()
        // A non-200 answer or a body without a token leaves Settings untouched.
        if (response.code() != 200 || body?.access_token == null) return false
        Settings.accessToken = body.access_token
        // A renewal that sends no new session keeps the current one.
        Settings.session = body.session ?: Settings.session
        return true
    }

    private companion object {
        const val UNAUTHORIZED = 401
    }
}
