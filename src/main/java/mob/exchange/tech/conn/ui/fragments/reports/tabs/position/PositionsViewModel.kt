/*
 * Bridges three interactors to the positions tab. The list interactor pushes positions into
 * LiveData, the close interactor runs close requests and reports failures, and the leverage
 * interactor is pointed at the account type matching the market. start stops first, so it can be
 * called again to switch markets.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.position

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.domain.interactors.margin.leverage.ILeverageInteractor
import mob.exchange.tech.conn.domain.interactors.reports.position.IPositionsListInteractor
import mob.exchange.tech.conn.domain.interactors.trading.position.IClosePositionInteractor
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.utils.ErrorWrapper

/**
 * The open positions of the margin or futures market, with their close and leverage actions.
 */
class PositionsViewModel(
    private val positionsListInteractor: IPositionsListInteractor,
    private val closePositionInteractor: IClosePositionInteractor,
    private val leverageInteractor: ILeverageInteractor
) : ViewModel(), IPositionsListInteractor.Listener, IClosePositionInteractor.Listener {

    private val positions = MutableLiveData<List<MarginPositionFull>>()

    fun getPositions(): LiveData<List<MarginPositionFull>> = positions

    fun start(isFutures: Boolean) {
        stop()
        // Futures picks the FUTURES list and the Derivatives account; otherwise MARGIN and Spot.
        positionsListInteractor.subscribe(if (isFutures) FilterData.Trades.FUTURES else FilterData.Trades.MARGIN, this)
        closePositionInteractor.subscribe(this)
        leverageInteractor.setType(if (isFutures) MarginAccountType.Derivatives else MarginAccountType.Spot)
    }

    /**
     * Only the two subscriptions end; the leverage interactor keeps its type.
     */
    fun stop() {
        positionsListInteractor.unsubscribe()
        closePositionInteractor.unsubscribe()
    }

    /**
     * The callback receives a possibly null profit and the fees, both as text.
     */
    fun getCloseValues(position: MarginPositionFull, callback: (Pair<String?, String>) -> Unit) =
        closePositionInteractor.getCloseValues(position, callback)

    fun closePosition(position: MarginPositionFull) = closePositionInteractor.closePosition(position)

    fun changeLeverage(symbolId: String, leverage: Int) = leverageInteractor.changeLeverage(symbolId, leverage)

    override fun onPositionsUpdate(positions: List<MarginPositionFull>) {
        this.positions.value = positions
    }

    /**
     * Errors are only reported and leave the list unchanged.
     */
    override fun onPositionsUpdateError(error: Throwable) = ErrorWrapper.onError(error, "Positions")

    /**
     * Nothing to do here: the list only changes through onPositionsUpdate.
     */
    override fun onClosePosition(marginPosition: MarginPositionFull) {}

    override fun onClosePositionError(error: Throwable, marginPosition: MarginPositionFull) = ErrorWrapper.onError(error, "ClosePosition")

    /**
     * Ends the subscriptions when the view model is discarded.
     */
    override fun onCleared() = stop()
}
