/*
 * Shows one margin position for `symbolId` and carries its close-position flow: position updates,
 * a profit and fee estimate for the close dialog, and the close result. `start` subscribes both
 * interactors and `stop` unsubscribes them, so the two calls should be paired. Each new position
 * first triggers a close-value calculation and is then published. A tap on close uses the current
 * position to fill the dialog data and emit a show event. Success and error callbacks from the
 * close interactor are wrapped as `OneTimeData` events for the view.
 */
package mob.exchange.tech.conn.ui.fragments.trades.margin.position

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import mob.exchange.tech.conn.domain.interactors.trading.position.IClosePositionInteractor
import mob.exchange.tech.conn.domain.interactors.trading.position.IPositionInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.utils.ErrorWrapper

class MarginPositionViewModel(
    private val positionInteractor: IPositionInteractor,
    private val closeInteractor: IClosePositionInteractor
) : ViewModel() {

    private val positionState: MutableLiveData<MarginPositionFull> = MutableLiveData()
    private val showClosePositionDialog: MutableLiveData<OneTimeData<MarginPositionFull>> = MutableLiveData()
    /**
     * Holds the position with the profit (nullable) and fees strings from `getCloseValues`, ready
     * for the close dialog.
     */
    private val dataClosePositionDialog: MutableLiveData<Triple<MarginPositionFull, String?, String>> = MutableLiveData()
    private val closePositionSuccess: MutableLiveData<OneTimeData<MarginPositionFull>> = MutableLiveData()
    private val closePositionError: MutableLiveData<OneTimeData<MarginPositionFull>> = MutableLiveData()

    /**
     * Only read when `start` subscribes, so it must be set before `start`; changing it later has
     * no effect until the next `start`.
     */
    var symbolId: String = ""

    fun start() {
        subscribeToPositionChanges()
        subscribeToClosePosition()
    }

    fun stop() {
        positionInteractor.unsubscribe()
        closeInteractor.unsubscribe()
    }

    fun closePositionClicked() {
        // Throws if no position has arrived yet, so the close action should only be offered after
        // `getPosition` has emitted.
        val position = positionState.value!!
        // Refreshes the dialog numbers, while the show event below is posted straight away; the
        // data LiveData updates whenever the interactor calls back.
        calculateClosePositionData(position)
        showClosePositionDialog.value = OneTimeData(position)
    }

    fun calculateClosePositionData(position: MarginPositionFull) {
        closeInteractor.getCloseValues(position) {
            // The callback value is destructured into two parts: the first is the profit and the
            // second is the fees, placed in that order in the Triple.
            val (profit, fees) = it
            dataClosePositionDialog.value = Triple(position, profit, fees)
        }
    }

    fun getPosition(): LiveData<MarginPositionFull> = positionState

    fun getClosePositionSuccess(): LiveData<OneTimeData<MarginPositionFull>> = closePositionSuccess

    fun getClosePositionError(): LiveData<OneTimeData<MarginPositionFull>> = closePositionError

    fun getShowClosePositionDialog(): LiveData<OneTimeData<MarginPositionFull>> = showClosePositionDialog

    fun getDataClosePositionDialog(): LiveData<Triple<MarginPositionFull, String?, String>> = dataClosePositionDialog

    /**
     * The outcome arrives only through the listener set in `subscribeToClosePosition`, so `start`
     * must have run first.
     */
    fun closePosition(marginPosition: MarginPositionFull) {
        closeInteractor.closePosition(marginPosition)
    }

    private fun subscribeToPositionChanges() {
        positionInteractor.subscribe(symbolId, object : IPositionInteractor.Listener{
            override fun onPositionChanged(position: MarginPositionFull) {
                // Skips a position that equals the current one by `equals`, so repeated identical
                // pushes neither recalculate nor notify observers again.
                if (position != positionState.value) {
                    // Calculates before publishing, so an open dialog's numbers follow the newest
                    // position.
                    calculateClosePositionData(position)
                    positionState.value = position
                }
            }
        })
    }

    private fun subscribeToClosePosition() {
        closeInteractor.subscribe(object : IClosePositionInteractor.Listener {
            override fun onClosePosition(marginPosition: MarginPositionFull) {
                closePositionSuccess.value = OneTimeData(marginPosition)
            }

            override fun onClosePositionError(error: Throwable, marginPosition: MarginPositionFull) {
                closePositionError.value = OneTimeData(marginPosition)

                // The failed position is posted first, then the error is handed to `ErrorWrapper`.
                ErrorWrapper.onError(error)
            }
        })
    }
}
