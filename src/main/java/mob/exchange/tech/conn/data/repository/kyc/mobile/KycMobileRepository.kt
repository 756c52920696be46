/*
 * Wraps the KYC API's mobile-number calls (save, delete and verify code) so that callers receive a
 * KycBaseResult holding either an outcome or an exception, instead of catching errors themselves.
 * Each suspend method calls the API and maps HTTP 200 to success. For save and verify, a 406 error
 * body is parsed with a shared Gson instance and checked for one exact server message, which
 * becomes a domain outcome. Every other status becomes an HttpException, and any exception thrown
 * during the call is returned in the result.
 */
package mob.exchange.tech.conn.data.repository.kyc.mobile

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycErrorResponse
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileRequest
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileResult
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycVerifyMobileRequest
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycVerifyMobileResult
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import retrofit2.HttpException

class KycMobileRepository(
    private val api: KycApi
) : IKycMobileRepository {

    /**
     * One Gson instance is reused by getErrorResponse for every error-body parse.
     */
    private val gson = Gson()

    override suspend fun saveMobile(
        countryCode: String,
        phone: String
    ): KycBaseResult<KycSaveMobileResult> {
        return try {
            val response = api.saveMobile(KycSaveMobileRequest(countryCode, phone))
            when (response.code()) {
                200 -> KycBaseResult(KycSaveMobileResult.OK)
                // A 406 counts as a wrong number only when the parsed message matches the text
                // below exactly; any other 406 is reported as an HTTP failure.
                406 -> {
                    // A missing error body is replaced by an empty string so the parser always
                    // receives a non-null argument.
                    val errorResponse = getErrorResponse(response.errorBody()?.string() ?: "")
                    if (errorResponse?.message == "Incorrect phone number") {
                        KycBaseResult(KycSaveMobileResult.INCORRECT_NUMBER)
                    } else {
                        KycBaseResult(HttpException(response))
                    }
                }
                else -> KycBaseResult(HttpException(response))
            }
        } catch (exception: Exception) {
            KycBaseResult(exception)
        }
    }

    override suspend fun deleteMobile(): KycBaseResult<Boolean> {
        return try {
            val response = api.deleteMobile()
            // Only 200 counts as deleted, so for example a 204 still becomes an HttpException.
            if (response.code() == 200) {
                KycBaseResult(true)
            } else {
                KycBaseResult(HttpException(response))
            }
        } catch (e: Exception) {
            KycBaseResult(e)
        }
    }

    override suspend fun verifyCode(code: String): KycBaseResult<KycVerifyMobileResult> =
        try {
            val response = api.verifyMobileCode(KycVerifyMobileRequest(code))
            when (response.code()) {
                200 -> KycBaseResult(KycVerifyMobileResult.OK)
                // This uses the same 406 handling as saveMobile, but matches the verification-code
                // message.
                406 -> {
                    val errorResponse = getErrorResponse(response.errorBody()?.string() ?: "")
                    if (errorResponse?.message == "Verification code is incorrect") {
                        KycBaseResult(KycVerifyMobileResult.INCORRECT_CODE)
                    } else {
                        KycBaseResult(HttpException(response))
                    }
                }
                else -> KycBaseResult(HttpException(response))
            }
        } catch (e: Exception) {
            KycBaseResult(e)
        }

    /**
     * Returns null when the body is not valid JSON, so callers fall back to an HttpException;
     * other Gson exceptions propagate to the caller's catch.
     */
    private fun getErrorResponse(errorString: String): KycErrorResponse? =
        try {
            gson.fromJson(errorString, KycErrorResponse::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
}
