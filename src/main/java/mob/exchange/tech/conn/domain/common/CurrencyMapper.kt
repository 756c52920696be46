/*
 * Renames the code CVCOIN to CVN; every other code is returned unchanged.
 */
package mob.exchange.tech.conn.domain.common

object CurrencyMapper {

    fun map(currency: String): String = when (currency) {
        "CVCOIN" -> "CVN"
        else -> currency
    }
}
