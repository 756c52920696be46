/*
 * Sizes spot orders from the balance of the currency a trade spends, chosen by the side: the quote
 * currency on a buy, the base currency on a sell. getBalance reads the repository's cache on each
 * call, so it follows the side as the side changes. subscribeToBalance streams the currency of the
 * side at the moment it is called.
 */
package mob.exchange.tech.conn.domain.interactors.trading.buy_sell

import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository

/**
 * The spot form: a buy spends the quote currency, a sell the base currency of the spot account.
 */
class SpotBuySellInteractor(
    tickerRepository: ISymbolTickerRepository,
    feeRepository: ICommissionRepository,
    configRepository: IConfigRepository,
    private val balanceRepository: IBalanceRepository<BalanceResponse>,
    symbol: String
) : BuySellInteractor(tickerRepository, feeRepository, configRepository, symbol) {

    private fun spentCurrency() = getSymbol()?.let { if (isBuyOperation) it.quoteCurrencyId else it.baseCurrencyId } ?: ""

    /**
     * A missing or unparsable balance counts as 0 rather than null.
     */
    override fun getBalance(): BigDecimal? =
        balanceRepository.getBalance(spentCurrency())?.available?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    /**
     * A buy gets as much as the balance pays at the price with the taker fee on top; a sell sells
     * the balance itself.
     */
    override fun calculateAmountForBalance(balance: BigDecimal): BigDecimal? {
        if (!isBuyOperation) return balance
        val price = currentPrice?.takeIf { it.signum() > 0 } ?: return null
        val feeRate = currentTaker ?: BigDecimal.ZERO
        // Each unit costs the price plus the taker fee: with 1000 to spend, a price of 100 and a
        // rate of 0.001, 1000 / 100.1 = 9.99000999…, cut down to 9.9900 at 4 digits. A missing
        // rate counts as no fee.
        return balance.divide(price.multiply(BigDecimal.ONE + feeRate), amountAccuracy, RoundingMode.DOWN)
    }

    /**
     * Reports the balance now and on each change, and re-applies a chosen percent to it.
     */
    override fun subscribeToBalance() {
        val currency = spentCurrency()
        balanceDisposable = balanceRepository.getBalanceObservable(currency)
            .startWith(balanceRepository.getBalance(currency) ?: BalanceResponse(currency))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener?.onBalanceChanged(it.available ?: "0", getSymbol()?.let { symbol ->
                    if (isBuyOperation) symbol.quoteCurrencyName else symbol.baseCurrencyName
                } ?: currency)
                currentPercent?.let { percent -> setPercent(percent) }
            }, { listener?.onError(it) })
    }
}
