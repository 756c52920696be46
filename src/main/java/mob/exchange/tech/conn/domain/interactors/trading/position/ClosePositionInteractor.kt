/*
 * getCloseValues estimates the fee of closing from the symbol's taker rate and tick size, and
 * closePosition asks the positions repository to close the symbol's position. Estimates come back
 * through the callback and closes through the listener that subscribe sets, both on the main
 * thread. Every subscription joins one CompositeDisposable, which unsubscribe clears together with
 * the listener.
 */
package mob.exchange.tech.conn.domain.interactors.trading.position

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.data.repository.reports.position.IPositionsRepository
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull

/**
 * Closes a position with a market order of its size; the fee estimate is its value at the entry
 * price times the taker rate.
 */
class ClosePositionInteractor(
    private val symbolRepository: ISymbolRepository,
    private val feeRepository: ICommissionRepository,
    private val positionsRepository: IPositionsRepository
) : IClosePositionInteractor {

    private val disposables = CompositeDisposable()
    private var listener: IClosePositionInteractor.Listener? = null

    override fun getCloseValues(position: MarginPositionFull, callback: (Pair<String?, String>) -> Unit) {
        disposables.add(feeRepository.getTradingCommission(position.symbol)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fee ->
                val decimals = symbolRepository.getSymbol(position.symbol)?.tickSize?.let { BigDecimal(it.toString()).stripTrailingZeros().scale() } ?: 2
                val value = BigDecimal(position.quantity) * BigDecimal(position.priceEntry)
                // Quantity 0.5 at an entry price of 20000 is 10000, and at a rate of 0.0005 the
                // fee is 5.00.
                val fees = (value * BigDecimal(fee.takeLiquidityRate)).setScale(decimals.coerceAtLeast(2), RoundingMode.HALF_UP)
                callback(position.pnl to fees.toPlainString())
            }, { callback(position.pnl to "") }))
    }

    override fun closePosition(position: MarginPositionFull) {
        disposables.add(positionsRepository.closePosition(position.symbol)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener?.onClosePosition(position) }, { listener?.onClosePositionError(it, position) }))
    }

    override fun subscribe(listener: IClosePositionInteractor.Listener) {
        this.listener = listener
    }

    override fun unsubscribe() {
        listener = null
        disposables.clear()
    }
}
