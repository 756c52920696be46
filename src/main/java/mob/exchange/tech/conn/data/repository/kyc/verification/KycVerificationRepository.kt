/*
 * Reopens a refused KYC record and reads its status through KycApi, wrapping each answer in a
 * KycBaseResult.
 */
package mob.exchange.tech.conn.data.repository.kyc.verification

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycStatusResponse
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import retrofit2.HttpException

class KycVerificationRepository(private val api: KycApi) : IKycVerificationRepository {

    override suspend fun resetRejectedStatus(): KycBaseResult<Boolean> = try {
        val response = api.resetRejectedStatus()
        // Only the status code is checked; any body is ignored.
        if (response.code() == 200) KycBaseResult(true) else KycBaseResult(HttpException(response))
    } catch (e: Exception) {
        KycBaseResult(e)
    }

    override suspend fun getKycStatus(): KycBaseResult<KycStatusResponse> = try {
        val response = api.getKycStatus()
        val body = response.body()
        // Unlike the reset, reading the status needs a body as well as a 200.
        if (response.code() == 200 && body != null) KycBaseResult(body) else KycBaseResult(HttpException(response))
    } catch (e: Exception) {
        // Thrown failures come back inside the result.
        KycBaseResult(e)
    }
}
