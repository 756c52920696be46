/*
 * Declares what the currency detail needs besides balances: the currency itself, its transaction
 * history as a stream, the pairs it trades in, and whether margin trading is open for it.
 */
package mob.exchange.tech.conn.data.repository.currency.detail

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.ExchangePair

/**
 * What the currency detail shows besides balances: the currency, its history and its pairs.
 */
interface ICurrencyDetailRepository {

    fun getTransactionHistory(currency: String): Observable<List<CurrencyTransactionHistory>>

    fun getCurrency(currency: String): CurrencyResponse?

    fun getExchangePairs(currency: String): List<ExchangePair>

    /**
     * Whether the currency can be used on margin as a base.
     */
    fun getMarginAvailability(currency: String): Boolean

    /**
     * The same check for a quote currency.
     */
    fun getMarginQuoteAvailability(quoteCurrency: String): Boolean
}
