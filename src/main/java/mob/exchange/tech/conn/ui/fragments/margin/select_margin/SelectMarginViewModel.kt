/*
 * Relays margin pair lists from the interactor's subscription into LiveData. start subscribes with
 * this view model as the listener; stop and onCleared unsubscribe. Each update replaces the whole
 * list. Errors go only to ErrorWrapper and leave the last list in place.
 */
package mob.exchange.tech.conn.ui.fragments.margin.select_margin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.domain.interactors.margin.select.IMarginPairsInteractor
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.utils.ErrorWrapper

/**
 * The margin pairs to pick from: futures and spot margin pairs with their balance and leverage,
 * those with margin first. No screen opens it yet.
 */
class SelectMarginViewModel(private val interactor: IMarginPairsInteractor) : ViewModel(), IMarginPairsInteractor.Listener {

    private val pairs = MutableLiveData<List<MarginPair>>()

    fun getPairs(): LiveData<List<MarginPair>> = pairs

    fun start() = interactor.subscribeToAllMargin(this)

    fun stop() = interactor.unsubscribe()

    override fun onMarginPairsUpdate(pairs: List<MarginPair>) {
        // setValue needs the main thread, so the interactor must call back on it.
        this.pairs.value = pairs
    }

    override fun onUpdateError(error: Throwable) {
        ErrorWrapper.onError(error, "Margin pairs")
    }

    /**
     * Unsubscribes when the view model is dropped, even if stop was already called.
     */
    override fun onCleared() = interactor.unsubscribe()
}
