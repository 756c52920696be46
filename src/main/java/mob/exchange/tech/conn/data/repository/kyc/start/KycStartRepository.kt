/*
 * Loads the KYC record from KycApi and wraps it in a KycBaseResult.
 */
package mob.exchange.tech.conn.data.repository.kyc.start

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycResponse
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import retrofit2.HttpException

class KycStartRepository(private val api: KycApi) : IKycStartRepository {

    override suspend fun getKyc(): KycBaseResult<KycResponse> = try {
        val response = api.getKyc()
        val body = response.body()
        // Success needs status 200 and a body; anything else becomes an HttpException of that
        // response.
        if (response.code() == 200 && body != null) KycBaseResult(body) else KycBaseResult(HttpException(response))
    } catch (e: Exception) {
        // Thrown failures are returned inside the result.
        KycBaseResult(e)
    }
}
