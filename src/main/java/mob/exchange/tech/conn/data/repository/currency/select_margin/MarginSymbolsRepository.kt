/*
 * Serves the margin symbols from RXCache and the spot margin and futures accounts from
 * TradingData. Creating an instance subscribes the trading stream to accounts. The two streams
 * then wrap each account map in a BaseSocketResult.
 */
package mob.exchange.tech.conn.data.repository.currency.select_margin

import io.reactivex.Observable
import java.util.UUID
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult

class MarginSymbolsRepository : IMarginSymbolsRepository {

    /**
     * Asks the trading stream for the accounts, as CurrencyBalanceRepository does.
     */
    init {
        // The id is the first 24 characters of a random UUID string, hyphens included; each new
        // instance sends another subscription.
        TradingSubscriptionManager.subscribeToAccounts(UUID.randomUUID().toString().substring(0, 24))
    }

    /**
     * Both getters read RXCache on every access, so callers always see its current map.
     */
    override val symbols: Map<String, SymbolResponse> get() = RXCache.symbols
    override val futuresSymbols: Map<String, SymbolResponse> get() = RXCache.futuresSymbols

    /**
     * Maps every emission, so the stream emits exactly as often as the account data does.
     */
    override fun subscribeToMarginAccounts(): Observable<BaseSocketResult<Map<String, Account>>> =
        TradingData.marginAccountsData.accounts.map { BaseSocketResult(it) }

    override fun subscribeToFuturesAccounts(): Observable<BaseSocketResult<Map<String, Account>>> =
        TradingData.futuresAccountsData.accounts.map { BaseSocketResult(it) }
}
