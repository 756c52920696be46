/*
 * Connects one transfer tab to ITransferMarginInteractor. It subscribes as the listener with
 * symbol, plus and type, forwards amount edits and transfer requests, and turns the callbacks into
 * LiveData. Those three fields are read only in start, so they must be set before it.
 */
package mob.exchange.tech.conn.ui.fragments.margin.transfer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.domain.interactors.margin.trasnfer.ITransferMarginInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.Action

/**
 * One tab of the margin transfer: set [symbol], [type] and [plus], then [start].
 */
class TransferMarginViewModel(private val interactor: ITransferMarginInteractor) : ViewModel(), ITransferMarginInteractor.Listener {

    var symbol = ""
    var type: MarginAccountType = MarginAccountType.default()
    var plus = true

    val state = MutableLiveData<TransferMarginState>()
    val loading = MutableLiveData(false)
    val transferSuccess = MutableLiveData<Action>()
    val transferError = MutableLiveData<Action>()

    fun start() {
        // The spinner shows only when no state exists yet. A restart after stop keeps the old form
        // on screen without it.
        loading.value = state.value == null
        interactor.subscribe(this, symbol, plus, type)
    }

    fun stop() = interactor.unsubscribe()

    fun onAmountChanged(amount: String) = interactor.setAmount(amount)

    fun doTransfer() {
        // A transfer requested before the first state arrives is ignored.
        state.value?.let(interactor::transfer)
    }

    /**
     * The first update from the interactor ends the initial loading.
     */
    override fun onStateUpdate(state: TransferMarginState) {
        loading.value = false
        this.state.value = state
    }

    /**
     * A new Action each time, so observers fire again on repeated results.
     */
    override fun onTransferSuccess() {
        transferSuccess.value = Action(true)
    }

    override fun onTransferError() {
        transferError.value = Action(true)
    }

    override fun onCleared() = interactor.unsubscribe()
}
