/*
 * OK, or which address field the server refused.
 */
package mob.exchange.tech.conn.domain.models.kyc

enum class KycSaveAddressResult {
    OK, ADDRESS_1_IS_INCORRECT, ADDRESS_2_IS_INCORRECT, CITY_IS_INCORRECT, ZIP_IS_INCORRECT, COUNTRY_IS_INCORRECT
}
