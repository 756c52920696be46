/*
 * The two outcomes of checking the texted code: accepted, or refused.
 */
package mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile

enum class KycVerifyMobileResult { OK, INCORRECT_CODE }
