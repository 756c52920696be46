/*
 * Declares the two session calls as suspend Retrofit calls returning Response; a failed status
 * comes back as a value for the caller to check.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.refresh

import mob.exchange.tech.conn.data.network.rest.dto.auth.session.LogoutRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.session.RefreshOtpRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.session.RefreshTokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The session service: a session renews the access token (and is replaced by a new one), until
 * the logout ends it.
 */
interface SessionApi {

    /**
     * The RefreshOtpRequest body carries the session, and the answer holds the new tokens.
     */
    @POST("account/session/refresh")
    suspend fun refreshToken(@Body request: RefreshOtpRequest): Response<RefreshTokenResponse>

    /**
     * Ends the session that the LogoutRequest names.
     */
    @POST("account/session/logout")
    suspend fun logout(@Body request: LogoutRequest): Response<Unit>
}
