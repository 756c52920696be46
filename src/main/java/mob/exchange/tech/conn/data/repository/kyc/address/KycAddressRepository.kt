/*
 * Sends a user's address and personal data to the KYC API and turns the reply into a
 * KycBaseResult. A 200 gives a single OK. A 422 gives the per-field errors parsed from its error
 * body. Any other status, or a 422 with no recognised field, gives an HttpException. Any exception
 * thrown along the way is returned inside the result instead of being thrown.
 */
package mob.exchange.tech.conn.data.repository.kyc.address

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycFieldError
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycUpdateRequest
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSaveAddressResult
import retrofit2.HttpException

// подключается к API веб-сервиса
class KycAddressRepository(private val api: KycApi) : IKycAddressRepository {

    override suspend fun setAddress(
        kycAddress: KycAddress,
        kycPerson: KycPerson
    ): KycBaseResult<ArrayList<KycSaveAddressResult>> {
        try {
            // A missing country or nationality is sent as an empty code, so the request is still
            // built.
            val updateKycRequest = KycUpdateRequest(
                kycAddress.addressFirst,
                kycAddress.addressSecond,
                kycAddress.city,
                kycAddress.postcode,
                kycAddress.country?.codeV2 ?: "",
                kycPerson.firstName,
                kycPerson.lastName,
                KycPerson.formatFromUi(kycPerson.birthDay),
                kycPerson.nationality?.codeV2 ?: ""
            )

            val result = api.updateKyc(updateKycRequest)
            when (result.code()) {
                200 -> return KycBaseResult(arrayListOf(KycSaveAddressResult.OK))
                422 -> {
                    // A missing error body becomes an empty string, which is still passed to the
                    // field-error parser.
                    val errorBody = result.errorBody()?.string() ?: ""
                    val errors = getFieldsErrors(errorBody)
                    if (errors.isNotEmpty()) {
                        return KycBaseResult(errors)
                    }
                }
            }
            // Reached for every status other than 200, and for a 422 whose body maps to no known
            // field.
            return KycBaseResult(HttpException(result))
        } catch (e: Exception) {
            return KycBaseResult(e)
        }
    }

    /**
     * Maps each key of the parsed errors map to an address result. For example, keys "city" and
     * "phone" yield only CITY_IS_INCORRECT, in the map's key order.
     */
    private fun getFieldsErrors(errorString: String): ArrayList<KycSaveAddressResult> {
        val fieldErrors = KycFieldError.getInstance(errorString).errors
        val result = ArrayList<KycSaveAddressResult>()
        for (key in fieldErrors.keys) {
            // unknown field names are skipped
            when (key) {
                "address_1" -> KycSaveAddressResult.ADDRESS_1_IS_INCORRECT
                "address_2" -> KycSaveAddressResult.ADDRESS_2_IS_INCORRECT
                "city" -> KycSaveAddressResult.CITY_IS_INCORRECT
                "zip" -> KycSaveAddressResult.ZIP_IS_INCORRECT
                "country" -> KycSaveAddressResult.COUNTRY_IS_INCORRECT
                else -> null
            }?.let { result.add(it) }
        }
        return result
    }
}
