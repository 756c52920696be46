/*
 * Declares the phone step of KYC: saving a number, removing it, and verifying the texted code.
 */
package mob.exchange.tech.conn.data.repository.kyc.mobile

import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileResult
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycVerifyMobileResult
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult

interface IKycMobileRepository {

    /** Saves the number; the server texts it a code (again on each call). */
    suspend fun saveMobile(countryCode: String, phone: String): KycBaseResult<KycSaveMobileResult>

    /**
     * True when the number was removed.
     */
    suspend fun deleteMobile(): KycBaseResult<Boolean>

    /**
     * Checks the texted code.
     */
    suspend fun verifyCode(code: String): KycBaseResult<KycVerifyMobileResult>
}
