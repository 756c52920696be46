/*
 * Declares the account service's endpoints as suspend Retrofit calls. Each call returns a
 * Response, so an HTTP error status comes back as a value rather than an exception, and callers
 * must check it and read the error body themselves. Calls with a Unit body only report success or
 * failure.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.base

import mob.exchange.tech.conn.data.network.rest.dto.auth.login.LoginOtpRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.login.LoginRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.login.LoginResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.otp.OtpCreateResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.otp.OtpRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.password.ChangePasswordRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.password.RecoveryRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.password.ResetPasswordRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.session.RefreshTokenResponse
import mob.exchange.tech.conn.data.network.rest.dto.auth.signup.ResendRequest
import mob.exchange.tech.conn.data.network.rest.dto.auth.signup.SignupRequest
import mob.exchange.tech.conn.domain.models.auth.otp.Otp
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The account service: sign-up, login, passwords and two-factor entries. Calls under `auth/` need no access token;
 * the others carry it (see RefreshSessionInterceptor).
 */
interface AccountApi {

    /**
     * A new account; the Response carries no body.
     */
    @POST("account/auth/register")
    suspend fun register(@Body request: SignupRequest): Response<Unit>

    @POST("account/auth/resend")
    suspend fun resendEmail(@Body request: ResendRequest): Response<Unit>

    /**
     * The token goes in the query string of a POST that has no body.
     */
    @POST("account/auth/confirm")
    suspend fun confirmEmail(@Query("token") token: String): Response<Unit>

    /**
     * Both login routes answer with a LoginResponse; this one takes a LoginRequest.
     */
    @POST("account/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * The second login route, which takes a LoginOtpRequest.
     */
    @POST("account/auth/login/otp")
    suspend fun loginOtp(@Body request: LoginOtpRequest): Response<LoginResponse>

    /**
     * Asks for recovery with a RecoveryRequest; reset finishes it with a ResetPasswordRequest.
     */
    @POST("account/auth/password/recovery")
    suspend fun recoverPassword(@Body request: RecoveryRequest): Response<Unit>

    @POST("account/auth/password/reset")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<Unit>

    /**
     * This call is outside auth/, so it needs the logged-in user's token.
     */
    @POST("account/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<Unit>

    /**
     * The two-factor entries of the account.
     */
    @GET("account/otp")
    suspend fun otpList(): Response<List<Otp>>

    /** [OtpRequest.code]: the current authenticator's code while two-factor authentication is on. */
    @POST("account/otp")
    suspend fun createOtp(@Body request: OtpRequest): Response<OtpCreateResponse>

    /** The entry's backup code shows it was saved; the server e-mails a confirmation token. */
    @POST("account/otp/confirm")
    suspend fun confirmOtp(@Body request: OtpRequest): Response<Unit>

    /** The e-mailed token and the authenticator's code turn the entry on; a new access token comes. */
    @POST("account/otp/verify")
    suspend fun verifyOtp(@Body request: OtpRequest): Response<RefreshTokenResponse>

    /**
     * Deletion goes through a POST with an OtpRequest body, not a DELETE.
     */
    @POST("account/otp/delete")
    suspend fun deleteOtp(@Body request: OtpRequest): Response<Unit>
}
