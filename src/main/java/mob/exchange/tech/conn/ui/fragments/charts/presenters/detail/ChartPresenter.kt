/*
 * Holds the bound chart view and the subscriptions that feed it; subclasses add their
 * subscriptions to compositeDisposable.
 */
package mob.exchange.tech.conn.ui.fragments.charts.presenters.detail

import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.conn.ui.views.detail.ChartView

/**
 * Feeds a chart view with the data of [symbol]: bindView, then subscribeToCharts; unbindView ends
 * the feed.
 */
abstract class ChartPresenter<T : ChartView> {

    var symbol: String = ""
    var view: T? = null
        private set
    protected val compositeDisposable = CompositeDisposable()

    fun bindView(view: T) {
        this.view = view
    }

    abstract fun subscribeToCharts()

    abstract fun unsubscribeFromCharts()

    open fun unbindView() {
        // clear, unlike dispose, leaves the container usable, so the presenter can be bound and
        // subscribed again.
        compositeDisposable.clear()
        view = null
    }
}
