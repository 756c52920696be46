/*
 * Turns the isolated margin accounts of an AccountsData stream into MarginBalance values. They are
 * keyed by symbol, where the account balance repositories use currency.
 */
package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.trading.AccountsData
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.margin.MarginBalance

/**
 * The isolated margin of the trading stream's [accounts], by symbol.
 */
abstract class MarginBalanceRepository(private val accounts: AccountsData) : IBalanceRepository<MarginBalance> {

    /**
     * Null when the symbol has no account.
     */
    override fun getBalance(currency: String): MarginBalance? = accounts.getAccount(currency)?.let(::toMarginBalance)

    /**
     * Emits on every accounts update. A symbol without an account maps to the MarginBalance of a
     * fresh Account(currency), so no update is skipped.
     */
    override fun getBalanceObservable(currency: String): Observable<MarginBalance> =
        accounts.accounts.map { toMarginBalance(it[currency] ?: Account(currency)) }

    /**
     * Copies only the margin fields and leverage; the account's other data is not carried over.
     */
    private fun toMarginBalance(account: Account) = MarginBalance(
        symbol = account.symbol,
        marginBalance = account.marginBalance,
        marginBalanceOrders = account.marginBalanceOrders,
        marginBalanceRequired = account.marginBalanceRequired,
        leverage = account.leverage
    )
}
