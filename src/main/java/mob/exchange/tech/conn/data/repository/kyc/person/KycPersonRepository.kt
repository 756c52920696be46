/*
 * Sends a person's name, birthday, nationality and address to the KYC update endpoint and turns
 * the response into a list of KycSavePersonResult values wrapped in KycBaseResult. setPerson
 * builds the request from both domain objects and maps 200 to a single SUCCESS entry. For 422,
 * getFieldsErrors translates the server's per-field error keys into invalid-field results. Any
 * other status, a 422 with no recognised field, or a thrown exception is returned as an exception
 * instead.
 */
package mob.exchange.tech.conn.data.repository.kyc.person

import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycFieldError
import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycUpdateRequest
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSavePersonResult
import retrofit2.HttpException

class KycPersonRepository(
    private val api: KycApi
) : IKycPersonRepository {

    override suspend fun setPerson(
        kycPerson: KycPerson,
        kycAddress: KycAddress
    ): KycBaseResult<java.util.ArrayList<KycSavePersonResult>> {
        return try {
            // Country and nationality are sent as their codeV2 values, or as an empty string when
            // either is null, and the birthday is converted by KycPerson.formatFromUi.
            val kycNewPerson = KycUpdateRequest(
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
            val response = api.updateKyc(kycNewPerson)
            when (response.code()) {
                200 -> KycBaseResult(java.util.ArrayList<KycSavePersonResult>().apply {
                    add(KycSavePersonResult.SUCCESS)
                })
                // For example, a 422 with errors for first_name and birthday yields
                // [FIRST_NAME_IS_INVALID, BIRTHDAY_IS_INVALID]; if only unknown keys come back,
                // the list is empty and an HttpException is returned.
                422 -> {
                    val fieldsErrors = getFieldsErrors(
                        response.errorBody()?.string() ?: ""
                    )
                    if (fieldsErrors.isNotEmpty()) {
                        KycBaseResult(fieldsErrors)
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

    private fun getFieldsErrors(errorString: String): java.util.ArrayList<KycSavePersonResult> {
        val fieldsErrors = KycFieldError.getInstance(errorString).errors
        val allErrors = java.util.ArrayList<KycSavePersonResult>()

        // Keys not matched below are skipped, so the list follows the iteration order of errors
        // but may be shorter than it.
        for (error in fieldsErrors) {
            when (error.key) {
                "first_name" -> allErrors.add(KycSavePersonResult.FIRST_NAME_IS_INVALID)
                "nationality" -> allErrors.add(KycSavePersonResult.NATIONALITY_IS_INVALID)
                "birthday" -> allErrors.add(KycSavePersonResult.BIRTHDAY_IS_INVALID)
                "last_name" -> allErrors.add(KycSavePersonResult.LAST_NAME_IS_INVALID)
            }
        }
        return allErrors
    }
}
