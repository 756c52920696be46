/*
 * Holds the order form's state as LiveData and relays it between the fragment and two interactors.
 * Typed values go to the buy/sell interactor, which calls back through BuySellListener with the
 * recomputed price, amount, total, percent, fees and balance. Those callbacks set the LiveData the
 * fragment observes. setup must run before start; start and stop attach and detach this listener.
 * placeOrder reads the current amount and price from the interactor when it sends.
 */
package mob.exchange.tech.conn.ui.fragments.trades.buy_sell

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.domain.interactors.trading.buy_sell.IBuySellInteractor
import mob.exchange.tech.conn.domain.interactors.trading.place_order.IPlaceOrderInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent

/**
 * The order form: the interactor computes the fields from each other, the place-order interactor
 * sends the order.
 */
class BuySellViewModel(
    private val buySellInteractor: IBuySellInteractor,
    private val placeOrderInteractor: IPlaceOrderInteractor
) : ViewModel(), IBuySellInteractor.BuySellListener {

    private val disposables = CompositeDisposable()
    /**
     * Kept for placeOrder; it is empty until setup runs.
     */
    private var symbolId = ""

    val price = MutableLiveData<String>()
    val amount = MutableLiveData<String>()
    val total = MutableLiveData<String>()
    /**
     * Null when the interactor reports no percent.
     */
    val percent = MutableLiveData<Int?>()

    /** (percent, amount) of the taker and the maker fee. */
    val takerFee = MutableLiveData<Pair<String, String>>()
    /**
     * Same (percent, amount) layout as takerFee.
     */
    val makerFee = MutableLiveData<Pair<String, String>>()

    /** (available, currency) of the balance the order spends. */
    val balance = MutableLiveData<Pair<String, String>>()
    val isBuy = MutableLiveData(true)
    val isMarket = MutableLiveData(false)
    val inProgress = MutableLiveData(false)
    /**
     * Exposed read-only and written by casting back to MutableLiveData, as is orderPlaced.
     */
    val error: LiveData<SingleEvent<String>> = MutableLiveData()
    val orderPlaced: LiveData<SingleEvent<Order>> = MutableLiveData()

    fun setup(symbolId: String, isBuy: Boolean) {
        this.symbolId = symbolId
        // Set here as well as in the interactor, so the fragment's button shows the side before
        // any callback.
        this.isBuy.value = isBuy
        buySellInteractor.setup(symbolId, isBuy)
    }

    fun getSymbol() = buySellInteractor.getSymbol()

    fun start() = buySellInteractor.subscribe(this)

    fun stop() = buySellInteractor.unsubscribe()

    fun setSide(isBuy: Boolean) {
        // Returns early when the side is unchanged, so the interactor recomputes only on a real
        // switch.
        if (this.isBuy.value == isBuy) return
        this.isBuy.value = isBuy
        buySellInteractor.changeSide(isBuy)
    }

    fun setMarket(isMarket: Boolean) {
        // Unlike setSide there is no same-value check: the interactor is told on every tap.
        this.isMarket.value = isMarket
        buySellInteractor.setMarketType(isMarket)
    }

    fun setPrice(price: String) = buySellInteractor.setLimitPrice(price)

    fun setAmount(amount: String) = buySellInteractor.setAmount(amount)

    fun setTotal(total: String) = buySellInteractor.setTotal(total)

    fun setPercent(percent: Int) = buySellInteractor.setPercent(percent)

    /**
     * Sends the order as the form shows it; the exchange's refusal comes back through [error].
     */
    fun placeOrder() {
        // Blocks a double send. inProgress is cleared in doFinally after either success or error.
        if (inProgress.value == true) return
        inProgress.value = true
        // Amount and price come from the interactor at the moment of sending, not from the
        // LiveData text.
        disposables.add(
            placeOrderInteractor.placeOrder(
                symbolId, isBuy.value == true, isMarket.value == true,
                buySellInteractor.getAmount(), buySellInteractor.getCurrentPrice()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { inProgress.value = false }
                .subscribe({ (orderPlaced as MutableLiveData).value = SingleEvent(it) }, { onError(it) })
        )
    }

    // The interactor calls back on the main thread; the fields follow at once, so a value typed
    // next is not overwritten by an older computed one.
    override fun onPercentChanged(percent: Int?) = this.percent.setValue(percent)
    override fun onAmountChanged(amount: String) = this.amount.setValue(amount)
    override fun onTotalChanged(total: String) = this.total.setValue(total)
    override fun onTakerFeeChange(percent: String, amount: String) = takerFee.setValue(percent to amount)
    override fun onMakerFeeChanged(percent: String, amount: String) = makerFee.setValue(percent to amount)
    override fun onPriceChanged(price: String) = this.price.setValue(price)
    override fun onBalanceChanged(balance: String, currency: String) = this.balance.setValue(balance to currency)

    /**
     * Uses postValue, so errors from any thread reach the observer; order failures from placeOrder
     * land here too.
     */
    override fun onError(error: Throwable) {
        (this.error as MutableLiveData).postValue(SingleEvent(error.message ?: error.javaClass.simpleName))
    }

    override fun onCleared() {
        // Drops a pending order call and detaches the listener when the view model ends.
        disposables.clear()
        buySellInteractor.unsubscribe()
    }
}
