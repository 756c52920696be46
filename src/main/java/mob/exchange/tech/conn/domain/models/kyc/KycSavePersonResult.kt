/*
 * SUCCESS, or which personal field was refused as invalid.
 */
package mob.exchange.tech.conn.domain.models.kyc

enum class KycSavePersonResult {
    SUCCESS, FIRST_NAME_IS_INVALID, LAST_NAME_IS_INVALID, BIRTHDAY_IS_INVALID, NATIONALITY_IS_INVALID
}
