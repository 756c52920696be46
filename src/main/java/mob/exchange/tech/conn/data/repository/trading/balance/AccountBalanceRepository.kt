/*
 * Builds the spot and futures balance repositories on two RXCache hooks: a lookup by currency and
 * a stream of snapshot events.
 */
package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Flowable
import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse

/**
 * An account as RXCache keeps it from the balance snapshots: [read] gives a currency's balance,
 * [snapshots] tells of each new snapshot.
 */
abstract class AccountBalanceRepository(
    private val read: (String) -> BalanceResponse?,
    private val snapshots: Flowable<*>
) : IBalanceRepository<BalanceResponse> {

    override fun getBalance(currency: String): BalanceResponse? = read(currency)

    /**
     * Each snapshot reads the currency again. A currency absent from the snapshot yields
     * BalanceResponse(currency), so every snapshot emits a value.
     */
    override fun getBalanceObservable(currency: String): Observable<BalanceResponse> =
        snapshots.toObservable().map { getBalance(currency) ?: BalanceResponse(currency) }
}
