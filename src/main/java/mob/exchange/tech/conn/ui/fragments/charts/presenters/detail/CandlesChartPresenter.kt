/*
 * Drives a chart view with candles for one symbol and period. Cached candles are drawn after a
 * short delay. A socket-backed stream of updates then redraws the chart at most once per second,
 * rereading the provider's cache each time. Delayed work lives on a handler and the stream's
 * disposable lives in compositeDisposable. unbindView cancels the posts and the socket
 * subscription, while dispose clears only the Rx subscriptions.
 */
package mob.exchange.tech.conn.ui.fragments.charts.presenters.detail

import android.os.Handler
import io.reactivex.BackpressureOverflowStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscriptionManager
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.Period
import mob.exchange.tech.conn.ui.views.detail.ChartView

class CandlesChartPresenter<T : ChartView>(candlePeriod: String? = null) : ChartPresenter<T>() {
    /**
     * Defaults to the one-day label. unbindView unsubscribes with whatever value this holds at
     * that moment, so it needs to match the one used to subscribe.
     */
    var period = candlePeriod ?: Period.ONE_DAY.label
    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the presenter
     * must be created on a thread that has one.
     */
    private val handler = Handler()
    companion object {
        private const val DISPLAY_DELAY = 200L
    }
    
    override fun subscribeToCharts() {
        val candles = PublicData.candlesProvider.getCandles(symbol, period)
        // With nothing cached, the chart stays empty until the first update arrives.
        if (candles == null) {
            subscribeToCandlesUpdate()
        } else {
            // Both posts use the same delay, so the subscription is queued behind the first draw
            // of the cached candles.
            handler.postDelayed({
                view?.updateChart(candles)
            }, DISPLAY_DELAY)
            handler.postDelayed({
                subscribeToCandlesUpdate()
            }, DISPLAY_DELAY)
        }
    }

    override fun unsubscribeFromCharts() {
    }

    override fun unbindView() {
        // The pending posts and the socket subscription are released before the base class
        // detaches the view.
        handler.removeCallbacksAndMessages(null)
        PublicSubscriptionManager.unsubscribeCandles(symbol, period)
        super.unbindView()
    }

    fun dispose() {
        // Pending handler posts and the socket subscription are not touched here; unbindView
        // releases them.
        compositeDisposable.clear()
    }

    private fun subscribeToCandlesUpdate() {
        // Captured once so the callback and the socket subscribe keep using the period that was
        // current at subscribe time.
        val period = this.period
        // Up to 100 pending updates are buffered, dropping the oldest on overflow, and sample
        // passes only the latest one per second. Each emission only triggers a redraw, and the
        // full list is reread from the provider.
        val observable = PublicData.candlesProvider
            .subscribeToCandles(symbol, period)
            .onBackpressureBuffer(100, RXCache.onOverflow, BackpressureOverflowStrategy.DROP_OLDEST)
            .sample(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A missing cache entry redraws the chart with an empty list.
                val candles = PublicData.candlesProvider.getCandles(symbol, period) ?: ArrayList()
                view?.updateChart(candles)
            }, { e ->
                view?.showError(e?.localizedMessage ?: "Something went wrong")
            })
        // The Rx listener is attached before the socket subscription is requested, so it is
        // already in place when updates start arriving.
        compositeDisposable.addAll(observable)
        PublicSubscriptionManager.subscribeCandles(symbol, period)
    }

}
