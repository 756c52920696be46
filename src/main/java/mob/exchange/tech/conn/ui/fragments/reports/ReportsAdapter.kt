/*
 * Supplies the reports pager with four tabs in the order positions, active orders, filled and
 * cancelled orders, and trades, reusing any tab of each type that the fragment manager already
 * holds. The fragments list is the adapter's own state: it starts from reused or new instances and
 * is overwritten by whatever the pager really instantiates, so later calls reach the live tabs.
 * Filter and search changes are passed to every tab in the list that listens for them.
 */
package mob.exchange.tech.conn.ui.fragments.reports

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.filter.ReportFilterListener
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.active.ActiveOrdersFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.filled.FilledOrdersFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.position.PositionsFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.trade.TradesHistoryFragment

class ReportsAdapter constructor(
    private val context: Context,
    private val fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), ReportFilterListener {

    val fragments: ArrayList<BaseFragmentNavigation> = arrayListOf(
        restored<ActiveOrdersFragment>() ?: ActiveOrdersFragment(),
        restored<FilledOrdersFragment>() ?: FilledOrdersFragment(),
        restored<TradesHistoryFragment>() ?: TradesHistoryFragment()
    )

    private var titles = ArrayList<String>()

    init {
        // Inserted at index 0 after the property initializer has run, so positions becomes the
        // first page and the other three shift to pages 1 to 3.
        fragments.add(0, restored<PositionsFragment>() ?: PositionsFragment())
        recreateTitles()
    }

    /**
     * A rebuilt screen's manager has restored its tabs, and the pager shows those, not new ones:
     * the attached ones are taken at once, a detached one when the pager shows it again.
     */
    private inline fun <reified T : BaseFragmentNavigation> restored(): T? = fm.fragments.filterIsInstance<T>().firstOrNull()

    fun recreateTitles() {
        titles = arrayListOf(
            context.getString(R.string.active),
            context.getString(R.string.filled_and_cancelled),
            context.getString(R.string.trades)
        )
        // Same shift as the tab list, so each title index matches its fragment index.
        titles.add(0, context.getString(R.string.positions))
    }

    fun setPositionTabSelected(isFutures: Boolean) {
        (fragments.filterIsInstance<PositionsFragment>().firstOrNull())?.setTradeType(isFutures)
    }

    fun setActiveTabSelected(isFutures: Boolean) {
        (fragments.filterIsInstance<ActiveOrdersFragment>().firstOrNull())?.setTradeType(isFutures)
    }

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as BaseFragmentNavigation }

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun onFilterChange(filter: FilterData) {
        fragments.forEach {
            (it as? ReportFilterListener)?.onFilterChange(filter)
        }
    }

    override fun onSearchChange(search: String) {
        fragments.forEach {
            (it as? ReportFilterListener)?.onSearchChange(search)
        }
    }
}
