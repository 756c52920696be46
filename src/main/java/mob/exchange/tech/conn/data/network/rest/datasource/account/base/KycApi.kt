/*
 * Declares the KYC service's endpoints as suspend Retrofit calls returning Response. Error
 * statuses such as 420, 421 and 422 therefore reach callers as values to inspect, not as
 * exceptions. Profile data goes as JSON bodies, and photos go as multipart parts.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.base

import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycResponse
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycStatusResponse
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycUpdateRequest
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileRequest
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycVerifyMobileRequest
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The KYC service, called as the logged-in user (KycSessionInterceptor). An expired KYC token is
 * answered with HTTP 420/421.
 */
interface KycApi {

    /** The account's KYC record. */
    @GET("kyc")
    suspend fun getKyc(): Response<KycResponse>

    /** Saves person and address together; 422 names the refused fields. */
    @POST("kyc/profile")
    suspend fun updateKyc(@Body request: KycUpdateRequest): Response<Unit>

    /** Saves the phone number; the server texts it a code. */
    @POST("kyc/mobile")
    suspend fun saveMobile(@Body request: KycSaveMobileRequest): Response<Unit>

    /**
     * Removes the saved phone number; the Response has no body.
     */
    @DELETE("kyc/mobile")
    suspend fun deleteMobile(): Response<Unit>

    /**
     * Sends the texted code back with a KycVerifyMobileRequest.
     */
    @POST("kyc/mobile/verify")
    suspend fun verifyMobileCode(@Body request: KycVerifyMobileRequest): Response<Unit>

    /** Adds a photo of [type] (selfie, identity, address); answers the photos the record holds. */
    @Multipart
    @POST("kyc/photo")
    suspend fun uploadPhoto(@Query("type") type: String, @Part photo: MultipartBody.Part): Response<KycPhotoInfoList>

    /**
     * The record's review status, read without fetching the whole record.
     */
    @GET("kyc/status")
    suspend fun getKycStatus(): Response<KycStatusResponse>

    /** A rejected record, or one that asks for more, opens for changes again. */
    @POST("kyc/status/reset")
    suspend fun resetRejectedStatus(): Response<Unit>
}
