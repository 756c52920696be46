/*
 * Hands each mobile call straight to the repository and adds no state or checks.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.mobile

import mob.exchange.tech.conn.data.repository.kyc.mobile.IKycMobileRepository

class KycMobileInteractor(private val repository: IKycMobileRepository) : IKycMobileInteractor {

    override suspend fun saveMobile(countryCode: String, phone: String) = repository.saveMobile(countryCode, phone)

    override suspend fun verifyCode(code: String) = repository.verifyCode(code)

    /**
     * Calls the same repository method as saveMobile, so resending a code means saving the same
     * number again.
     */
    override suspend fun resendCode(countryCode: String, phone: String) = repository.saveMobile(countryCode, phone)
}
