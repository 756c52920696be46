/*
 * Streams one currency's balance for a chosen account type as strings, reading values from
 * RXCache. Creating an instance subscribes to account updates through TradingSubscriptionManager
 * under a fresh random id, so each instance opens its own subscription. Each stream first emits
 * the cached value, then re-reads the cache whenever the matching RXCache signal fires, ignoring
 * what that signal carries. A missing balance shows as "0.0", except for the orders balance, which
 * is passed on exactly as getInOrdersBalance returns it.
 */
package mob.exchange.tech.conn.data.repository.currency.detail

import io.reactivex.Observable

import java.util.UUID

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.domain.models.margin.Account

class CurrencyBalanceRepository : ICurrencyBalanceRepository {

    /**
     * A UUID string has hyphens at indices 8, 13, 18 and 23, so the 24-character prefix holds 20
     * hex digits and ends with a hyphen.
     */
    init {
        // Random 24-character id for the accounts subscription
        val accountId = UUID.randomUUID().toString().substring(0, 24)
        TradingSubscriptionManager.subscribeToAccounts(accountId)
    }

    /**
     * The when has no else branch, so every Account value needs its own branch for this expression
     * to compile.
     */
    override fun getBalanceUpdateObservable(type: Account, currency: String): Observable<String> {
        return when (type) {
            Account.MAIN -> {
                getMainBalanceUpdateObservable(currency)
            }

            Account.TRADING -> {
                getTradingBalanceUpdateObservable(currency)
            }

            Account.DERIVATIVES -> {
                getDerivativesBalanceUpdateObservable(currency)
            }

            Account.ORDERS -> {
                getOrdersBalanceUpdateObservable(currency)
            }

            Account.SPOT_RESERVED_MARGIN -> {
                getSpotReservedMarginUpdateObservable(currency)
            }

            Account.FUTURES_RESERVED_MARGIN -> {
                getFuturesReservedMarginUpdateObservable(currency)
            }
        }
    }

    private fun getMainBalanceUpdateObservable(currency: String): Observable<String> {
        // The initial value is read when this method runs, not when the stream is subscribed, so a
        // late subscriber sees that value until the next snapshot.
        val initialBalance = RXCache.getBalance(currency)?.available ?: "0.0"
        val currentDetailBalanceUpdateStream =
            RXCache.onBalanceSnapshot.toObservable()
                .map { RXCache.getBalance(currency)?.available ?: "0.0" }
        // just emits its value synchronously on subscription, so the cached value arrives before
        // any snapshot-driven update. The merged stream completes only if the snapshot source
        // completes.
        return Observable.merge(
            Observable.just(initialBalance),
            currentDetailBalanceUpdateStream
        )
    }

    private fun getTradingBalanceUpdateObservable(currency: String): Observable<String> {
        val initialBalance = RXCache.getTradingBalance(currency)?.available ?: "0.0"
        val currentDetailBalanceUpdateStream =
            RXCache.onTradingBalanceSnapshot.toObservable()
                .map { RXCache.getTradingBalance(currency)?.available ?: "0.0"}
        return Observable.merge(
            Observable.just(initialBalance),
            currentDetailBalanceUpdateStream
        )
    }

    private fun getDerivativesBalanceUpdateObservable(currency: String): Observable<String> {
        val initialBalance = RXCache.getDerivativesBalance(currency)?.available ?: "0.0"
        val currentDetailBalanceUpdateStream =
            RXCache.onDerivativesBalanceSnapshot.toObservable()
                .map { RXCache.getDerivativesBalance(currency)?.available ?: "0.0" }
        return Observable.merge(
            Observable.just(initialBalance),
            currentDetailBalanceUpdateStream
        )
    }

    /**
     * Futures reserved margin comes from the derivatives balance, so it refreshes on derivatives
     * snapshots.
     */
    private fun getFuturesReservedMarginUpdateObservable(currency: String): Observable<String> {
        val initialBalance = RXCache.getDerivativesBalance(currency)?.reservedMargin ?: "0.0"
        val currentDetailBalanceUpdateStream =
            RXCache.onDerivativesBalanceSnapshot.toObservable()
                .map { RXCache.getDerivativesBalance(currency)?.reservedMargin ?: "0.0" }
        return Observable.merge(
            Observable.just(initialBalance),
            currentDetailBalanceUpdateStream
        )
    }

    private fun getOrdersBalanceUpdateObservable(currency: String): Observable<String> {
        // Refreshes on active-order events rather than balance snapshots, and has no "0.0"
        // fallback.
        val initialBalance = RXCache.getInOrdersBalance(currency)
        val currentDetailBalanceUpdateStream =
            RXCache.onActiveOrders.toObservable()
                .map {
                    RXCache.getInOrdersBalance(currency)
                }
        return Observable.merge(
            Observable.just(initialBalance),
            currentDetailBalanceUpdateStream
        )
    }

    private fun getSpotReservedMarginUpdateObservable(currency: String): Observable<String> {
        // Spot reserved margin comes from the trading balance, so it refreshes on trading
        // snapshots.
        val initialBalance = RXCache.getTradingBalance(currency)?.reservedMargin ?: "0.0"
        val currentDetailBalanceUpdateStream =
            RXCache.onTradingBalanceSnapshot.toObservable()
                .map { RXCache.getTradingBalance(currency)?.reservedMargin ?: "0.0" }
        return Observable.merge(
            Observable.just(initialBalance),
            currentDetailBalanceUpdateStream
        )
    }
}
