/*
 * Holds one ticker stream per market tab and refreshes them all in the background. Each tab has a
 * state, keyed by its visible name, with its LiveData, its mapper and the last sort seen. A
 * refresh cancels any pending work and then starts a computation task per tab that fetches symbols
 * with the current filter, sort and margin flag, maps them, and posts the result. Refreshes are
 * triggered by each tick from the interactor, by the view becoming visible, by favorite toggles
 * and by changes in favorites.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.Pair
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.common.markets.FavoriteTab
import mob.exchange.tech.conn.domain.common.markets.MarketTab
import mob.exchange.tech.conn.domain.interactors.markets.IMarketsInteractor
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.ui.fragments.markets.sort.Sort
import mob.exchange.tech.conn.utils.ErrorWrapper

class MarketsViewModel(
    private val interactor: IMarketsInteractor,
    private val marketsTabs: List<MarketTab>
) : ViewModel() {

    companion object {
        private const val ERROR_TAG = "Markets"
    }

    var viewIsVisible: Boolean = false
        set(value) {
            if (value) {
                updateMarkets()
            }
            field = value
        }
    var sort = Sort()
    var filter = ""
    var favorites: LiveData<List<Pair<String, Boolean>>?> = Transformations.map(interactor.favoriteLiveData) {
        // A favorites change refreshes the favorite tab without first clearing the pending work of
        // other tabs.
        updateMarketsItems(FavoriteTab, filter, sort)
        it?.map { item ->
            return@map interactor.getFavoriteItem(item.symbol)
        }
    }
    var showOnlyMarginTradingSymbols = false

    private val tabsDisposableBag = CompositeDisposable()

    private val tabStates = HashMap<String, TabState>()

    private var onTickDisposable: Disposable

    init {
        marketsTabs.forEach {
            // Tabs that share a visible name share one state, the later tab's mapper replacing the
            // earlier one.
            tabStates[it.visibleName] = TabState(mapper = SymbolDTOMarketMapper(it.baseCurrencies))
        }
        onTickDisposable = this.interactor.onTickObservable
            .subscribe({
                updateMarkets()
            }, {
                it.printStackTrace()
                ErrorWrapper.onError(it, ERROR_TAG)
            })
        updateMarkets()
    }


    override fun onCleared() {
        onTickDisposable.dispose()
        tabsDisposableBag.dispose()
        super.onCleared()
    }

    fun getTickers(tab: String): MutableLiveData<List<MarketSymbol>>? {
        return tabStates[tab]?.tickers
    }

    fun updateMarkets() {
        // Clearing disposes tasks still running, so a result from an older filter or sort cannot
        // be posted after a newer request.
        tabsDisposableBag.clear()
        marketsTabs.forEach {
            updateMarketsItems(it, filter, sort)
        }
    }

    fun onFavoriteClicked(id: String) {
        if (Settings.isFavorite(id)) {
            Settings.removeFromFavorites(id)
        } else {
            Settings.addToFavorites(id)
        }
        updateMarkets()
    }

    /**
     * Records the current sort as the tab's previous one, so a second call with an unchanged sort
     * returns false; an unknown tab compares null with the sort and always returns true.
     */
    fun tabSortIsChanged(tab: String): Boolean {
        val previousSort = tabStates[tab]?.previousSort
        tabStates[tab]?.previousSort = sort
        return previousSort != sort
    }

    private fun updateMarketsItems(tab: MarketTab, filter: String, sort: Sort) {
        tabsDisposableBag.add(
            Single.fromCallable {
                return@fromCallable tabStates[tab.visibleName]?.mapper?.map(
                    interactor.getSymbols(
                        tab,
                        filter,
                        sort,
                        showOnlyMarginTradingSymbols
                    )
                )
            }.subscribeOn(Schedulers.computation())
                .subscribe({
                    // postValue lets this computation thread hand the list to observers on the
                    // main thread.
                    tabStates[tab.visibleName]!!.tickers.postValue(it)
                }, {
                    it.printStackTrace()
                    ErrorWrapper.onError(it, ERROR_TAG)
                })
        )
    }

    class TabState(
        var tickers: MutableLiveData<List<MarketSymbol>> = MutableLiveData(),
        var previousSort: Sort = Sort(),
        val mapper: SymbolDTOMarketMapper
    )
}
