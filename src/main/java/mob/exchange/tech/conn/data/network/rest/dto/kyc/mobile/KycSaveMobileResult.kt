/*
 * The two outcomes of saving a phone number: accepted, or the number refused.
 */
package mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile

enum class KycSaveMobileResult { OK, INCORRECT_NUMBER }
