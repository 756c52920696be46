/*
 * While tracking, each ticker snapshot rebuilds the list. The rows come from the subclass's
 * getSymbols, are mapped by SymbolDTOHomeMapper and are posted together with the current tab. A
 * favourite toggle writes to Settings, publishes the changed id with its new state, and rebuilds
 * at once. setTab and setFutures are read at every rebuild, so set them before tracking starts.
 */
package mob.exchange.tech.conn.ui.fragments.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.mappers.SymbolDTOHomeMapper
import mob.exchange.tech.conn.ui.fragments.home.view.tabs.HomeTab
import mob.exchange.tech.conn.utils.ErrorWrapper

/**
 * A home list: while tracking, its rows are rebuilt on every ticker message.
 */
abstract class HomeTabBaseViewModel(private val tickerRepository: ISymbolTickerRepository) : ViewModel() {

    /**
     * Each list is posted paired with the tab that was set when it was built.
     */
    private val symbolsData = MutableLiveData<Pair<List<MarketSymbol>?, HomeTab>>()
    /**
     * Holds only the last toggled id as a one-element list, not all favourites. The code here
     * never sets it to null.
     */
    private val favoritesData = MutableLiveData<List<Pair<String, Boolean>>?>()
    private val mapper = SymbolDTOHomeMapper()
    /**
     * Null until the first start and disposed after a stop; startSymbolTracking checks it to avoid
     * a second subscription.
     */
    private var tracking: Disposable? = null
    private var tab = HomeTab.VOL_24H
    /**
     * Subclasses read this in getSymbols; only setFutures changes it.
     */
    protected var isFutures = false
        private set

    val symbols: LiveData<Pair<List<MarketSymbol>?, HomeTab>> = symbolsData
    val favorites: LiveData<List<Pair<String, Boolean>>?> = favoritesData

    fun setTab(tab: HomeTab) {
        this.tab = tab
    }

    fun setFutures(isFutures: Boolean) {
        this.isFutures = isFutures
    }

    fun startSymbolTracking() {
        // If a subscription is already active, it is kept and the call rebuilds once, so the
        // caller gets fresh rows. After a stop, or an error that ends the stream, a new
        // subscription is made.
        if (tracking?.isDisposed == false) return reload()
        tracking = tickerRepository.subscribeToTickersSnapshotMap()
            .observeOn(Schedulers.computation())
            .subscribe({ reload() }, { ErrorWrapper.onError(it, "Home") })
    }

    fun stopSymbolTracking() {
        tracking?.dispose()
    }

    fun onFavoriteClicked(symbolId: String) {
        // Example: if "X" is a favourite, it is removed, and favorites then publishes [X to
        // false].
        if (Settings.isFavorite(symbolId)) Settings.removeFromFavorites(symbolId) else Settings.addToFavorites(symbolId)
        // setValue, so this must be called on the main thread, unlike reload.
        favoritesData.value = listOf(symbolId to Settings.isFavorite(symbolId))
        reload()
    }

    /**
     * postValue may be called from any thread. If several posts come before the main thread runs,
     * only the last one is delivered.
     */
    private fun reload() = symbolsData.postValue(mapper.map(getSymbols()) to tab)

    abstract fun getSymbols(): List<SymbolDTO>

    /**
     * Ends the ticker subscription so that it does not outlive the view model.
     */
    override fun onCleared() = stopSymbolTracking()
}
