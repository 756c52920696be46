/*
 * Exchanges the stored session and a one-time code for a new access token through SessionApi, then
 * writes the returned token and session into Settings. Success yields a true result, and any
 * failure yields a result wrapping the exception.
 */
package mob.exchange.tech.conn.domain.interactors.kyc

import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.SessionApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.session.RefreshOtpRequest
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult

import retrofit2.HttpException

class KycSessionInteractor constructor(private val api: SessionApi) {
    suspend fun refreshKycSession(otp: String) = try {
        val response = api.refreshToken(RefreshOtpRequest(Settings.session, otp))
        // Only HTTP 200 counts as success, and every other code is wrapped as an HttpException.
        if (response.code() == 200) {
            // Missing body fields become empty strings that overwrite the stored values.
            Settings.accessToken = response.body()?.access_token ?: ""
            Settings.session = response.body()?.session ?: ""
            KycBaseResult(true)
        } else {
            KycBaseResult<Boolean>(HttpException(response))
        }
    } catch (e: Exception) {
        KycBaseResult<Boolean>(e)
    }
}
