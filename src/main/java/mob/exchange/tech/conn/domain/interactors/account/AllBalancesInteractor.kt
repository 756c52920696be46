/*
 * Builds the per-currency balance table for the account screen and pushes it, with
 * BalanceScheduler's total estimate, to one listener. subscribe() starts a single Rx chain on the
 * scheduler's update stream; each update reads the balances cached in RXCache and the four
 * repositories, so the table reflects what the last fetch left there. onCleared() must be called
 * to stop the chain.
 */
package mob.exchange.tech.conn.domain.interactors.account

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.shedulers.BalanceScheduler
import mob.exchange.tech.conn.domain.models.account.CurrencyBalances
import mob.exchange.tech.conn.domain.models.margin.MarginBalance
import mob.exchange.tech.conn.utils.Formatter

/**
 * The balances of every account, read each time BalanceScheduler has fetched them (its total comes
 * with them). The spot and derivatives figures include the isolated margin of the pairs quoted in
 * the currency.
 */
class AllBalancesInteractor(
    private val spotMarginRepository: IBalanceRepository<MarginBalance>,
    private val futuresMarginRepository: IBalanceRepository<MarginBalance>,
    private val spotRepository: IBalanceRepository<BalanceResponse>,
    private val futuresRepository: IBalanceRepository<BalanceResponse>
) : IAccountInteractor {

    /**
     * The one live subscription; a second subscribe() disposes the first, so only the latest
     * listener is told.
     */
    private var disposable: Disposable? = null

    override fun subscribe(listener: IAccountInteractor.Listener) {
        val updates = BalanceScheduler.subscribeToBalanceUpdate().toObservable()
        disposable?.dispose()
        // Starting with the current estimate, when there is one, gives the listener figures at
        // once instead of after the next fetch. balances() runs on the thread that emitted the
        // update; only the listener call moves to the main thread.
        disposable = (BalanceScheduler.currentEstimateBalance?.let { updates.startWith(it) } ?: updates)
            .map { it to balances() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (estimate, balances) -> listener.onBalancesUpdate(estimate, balances) }
    }

    override fun onCleared() {
        disposable?.dispose()
    }

    /**
     * Each currency found in any of the three cached maps gets one row, in alphabetical order; a
     * row is dropped when all three formatted amounts are the string "0".
     */
    private fun balances(): List<CurrencyBalances> =
        (RXCache.balances.keys + RXCache.spotBalances.keys + RXCache.derivativesBalances.keys).sorted().map { currency ->
            CurrencyBalances(
                currency = currency,
                main = Formatter.formatBalance(RXCache.getBalance(currency)?.available ?: "0"),
                spot = sum(spotRepository.getBalance(currency), RXCache.symbols.values, spotMarginRepository, currency),
                derivatives = sum(futuresRepository.getBalance(currency), RXCache.futuresSymbols.values, futuresMarginRepository, currency)
            )
        }.filter { listOf(it.main, it.spot, it.derivatives).any { amount -> amount != "0" } }

    /** The available [balance] and the margin of the pairs of [symbols] quoted in [currency]. */
    private fun sum(
        balance: BalanceResponse?,
        symbols: Collection<SymbolResponse>,
        margins: IBalanceRepository<MarginBalance>,
        currency: String
    ): String {
        // Margin repositories are keyed by the pair's id; pairs with no entry, or an amount that
        // does not parse as a number, add nothing.
        val margin = symbols.filter { it.quoteCurrencyId == currency }
            .mapNotNull { margins.getBalance(it.id)?.marginBalance?.toBigDecimalOrNull() }
        // For example an available 1.5 plus margins 0.2 and 0.3 gives 2.0 before formatting; with
        // no balance and no margins the sum is zero.
        return Formatter.formatBalance((margin + listOfNotNull(balance?.available?.toBigDecimalOrNull())).fold(BigDecimal.ZERO, BigDecimal::add).toPlainString())
    }
}
