/*
 * Defines the mobile step. Saving a number makes the server send a code, and verifyCode checks the
 * code the user enters. Every call suspends and returns a KycBaseResult carrying a value or an
 * error.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.mobile

import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileResult
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycVerifyMobileResult
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult

interface IKycMobileInteractor {

    /** Saves the number; the server texts it a code. */
    suspend fun saveMobile(countryCode: String, phone: String): KycBaseResult<KycSaveMobileResult>

    suspend fun verifyCode(code: String): KycBaseResult<KycVerifyMobileResult>

    /** Texts a new code to the number: it is saved again. */
    suspend fun resendCode(countryCode: String, phone: String): KycBaseResult<KycSaveMobileResult>
}
