/*
 * Defines the market list contract. It offers favourites as LiveData, a tick stream that signals
 * updates, and synchronous lookups of a pair's favourite flag and of a tab's filtered, sorted
 * pairs.
 */
package mob.exchange.tech.conn.domain.interactors.markets

import androidx.lifecycle.LiveData
import io.reactivex.Observable
import mob.exchange.tech.conn.domain.common.markets.MarketTab
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.ui.fragments.markets.sort.Sort

interface IMarketsInteractor {

    val favoriteLiveData: LiveData<List<SymbolDTO>>

    /**
     * Typed as Observable<*>, since only the fact of an emission matters and not its value.
     */
    val onTickObservable: Observable<*>

    /**
     * The pair id with its favourite flag.
     */
    fun getFavoriteItem(symbol: String): Pair<String, Boolean>

    /**
     * The pairs of [tab] whose name matches [filter], ordered by [sort]; only those open to margin
     * trading when [showOnlyMarginTradingSymbols].
     */
    fun getSymbols(tab: MarketTab, filter: String, sort: Sort, showOnlyMarginTradingSymbols: Boolean): List<SymbolDTO>
}
