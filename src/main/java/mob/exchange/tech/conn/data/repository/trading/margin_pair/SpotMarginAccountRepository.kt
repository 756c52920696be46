/*
 * Reads per-symbol accounts from an AccountsData, which is the spot margin accounts by default.
 * FuturesMarginAccountRepository passes the futures accounts instead.
 */
package mob.exchange.tech.conn.data.repository.trading.margin_pair

import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.trading.AccountsData
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account

/**
 * The isolated margin accounts of spot pairs.
 */
open class SpotMarginAccountRepository(private val data: AccountsData = TradingData.marginAccountsData) : IMarginAccountRepository {

    /**
     * flatMap over a list of zero or one item skips updates that lack the symbol.
     * distinctUntilChanged drops an account equal to the last one emitted.
     */
    override fun subscribeToMarginAccount(symbolId: String): Observable<Account> =
        data.accounts.flatMap { Observable.fromIterable(listOfNotNull(it[symbolId])) }.distinctUntilChanged()

    override fun getMarginAccount(symbol: String): Account? = data.getAccount(symbol)
}
