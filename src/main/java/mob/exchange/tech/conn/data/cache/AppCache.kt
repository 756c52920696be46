package mob.exchange.tech.conn.data.cache

/**
 * Values the screens derive from the exchange's data.
 */
object AppCache {

    /** The decimals a withdrawal amount may have, per currency id (the currency's payout precision). */
    val withdrawCurrencyAccuracies: Map<String, Int>
        get() = RXCache.currencies.values.mapNotNull { currency -> currency.precisionPayout?.let { currency.id to it } }.toMap()
}
