/*
 * Sizes margin and futures orders from the isolated margin of one symbol. subscribeToBalance must
 * run first: it fills margin from the repository's cached value, then keeps it current from the
 * balance stream on the main thread. getBalance and getLeverage read that field, so both stay null
 * until a margin is known. The base class turns a balance into an amount through
 * calculateAmountForBalance.
 */
package mob.exchange.tech.conn.domain.interactors.trading.buy_sell

import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.models.margin.MarginBalance

/**
 * The margin and futures form: orders are sized by the buying power of the symbol's margin at its
 * leverage, on either side.
 */
class MarginBuySellInteractor(
    tickerRepository: ISymbolTickerRepository,
    feeRepository: ICommissionRepository,
    private val configRepository: IConfigRepository,
    private val balanceRepository: IBalanceRepository<MarginBalance>,
    symbol: String
) : BuySellInteractor(tickerRepository, feeRepository, configRepository, symbol) {

    private var margin: MarginBalance? = null

    override fun getBalance(): BigDecimal? = margin?.buyingPower?.toBigDecimalOrNull()

    override fun getLeverage(): BigDecimal? = margin?.leverage?.toBigDecimalOrNull()

    /**
     * The amount is the balance over the price, cut to amountAccuracy digits: 1000 of buying power
     * at a price of 250 with 2 digits gives 4.00. No fee is taken off, and a missing or
     * non-positive price gives null.
     */
    override fun calculateAmountForBalance(balance: BigDecimal): BigDecimal? =
        currentPrice?.takeIf { it.signum() > 0 }?.let { balance.divide(it, amountAccuracy, RoundingMode.DOWN) }

    /**
     * Follows the margin; the config that sizes the leverage path is fetched once first.
     */
    override fun subscribeToBalance() {
        disposableBag.add(configRepository.getConfig(symbolId).subscribe({}, {}))
        margin = balanceRepository.getBalance(symbolId)
        balanceDisposable = balanceRepository.getBalanceObservable(symbolId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                margin = it
                // The listener is shown the free margin, not the buying power that sizes orders.
                listener?.onBalanceChanged(it.available ?: "0", getSymbol()?.quoteCurrencyName.orEmpty())
                currentPercent?.let { percent -> setPercent(percent) }
            }, { listener?.onError(it) })
        margin?.let { listener?.onBalanceChanged(it.available ?: "0", getSymbol()?.quoteCurrencyName.orEmpty()) }
    }
}
