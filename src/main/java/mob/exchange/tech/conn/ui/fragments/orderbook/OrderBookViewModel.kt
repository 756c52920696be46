/*
 * Streams one symbol's order book into LiveData. The interactor's updates are mapped off the main
 * thread and then set on it, and only the stream from the latest subscribe call stays connected.
 */
package mob.exchange.tech.conn.ui.fragments.orderbook

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.network.sockets.dto.response.orderbook.AskBid
import mob.exchange.tech.conn.domain.interactors.orderbook.IOrderBookInteractor
import mob.exchange.tech.conn.mappers.orderbook.OrderBookMapper
import timber.log.Timber

/** The levels an order book view shows: asks lowest price first, bids highest first. */
data class OrderBookState(val asks: List<AskBid>, val bids: List<AskBid>)

class OrderBookViewModel(
    private val interactor: IOrderBookInteractor,
    private val mapper: OrderBookMapper
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val orderBook = MutableLiveData<OrderBookState>()

    fun getOrderBook(): LiveData<OrderBookState> = orderBook

    /** Follows [symbol]'s book, instead of the one followed before. */
    fun subscribe(symbol: String) {
        // Dropping the old subscription first keeps updates of the previous symbol from reaching
        // the LiveData.
        disposables.clear()
        // setValue needs the main thread, hence the second observeOn; an error is only logged, and
        // it ends this stream until subscribe runs again.
        disposables.add(interactor.subscribeToOrderBook(symbol)
            .observeOn(Schedulers.computation())
            .map(mapper::map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(orderBook::setValue) { Timber.e(it) })
    }

    override fun onCleared() {
        disposables.clear()
    }
}
