/*
 * Shows open orders from ActiveOrdersViewModel, which follows a live stream rather than pages, so
 * showing or hiding the screen changes nothing. The trade type may be set before the view exists;
 * it is stored until onViewCreated passes it on along with the parent's period and search. Cancel
 * taps go straight to the view model.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.order.active

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.reports.ReportsFragment
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.filter.ReportFilterListener
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportTab
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

class ActiveOrdersFragment : BaseFragmentNavigation(R.layout.fragment_report_list), ReportTab, ReportFilterListener {

    private val viewModel: ActiveOrdersViewModel by viewModel()
    /**
     * Null until setTradeType runs, which the view model reads as both markets.
     */
    private var isFutures: Boolean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = OrderAdapter(isActive = true).apply { onCancelClickListener = viewModel::cancel }
        view.findViewById<RecyclerView>(R.id.rvReports).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        val reports = parentFragment as? ReportsFragment
        // Each setter republishes the list; the observer added below receives only the latest
        // value.
        viewModel.setTradeType(isFutures)
        viewModel.setFilter(reports?.filterData ?: FilterData())
        viewModel.setSearch(reports?.getSearchText().orEmpty())
        viewModel.getOrders().observe(viewLifecycleOwner, adapter::setOrders)
    }

    /** Futures orders or spot orders (both until set); kept for the view model until the view exists. */
    fun setTradeType(isFutures: Boolean) {
        this.isFutures = isFutures
        // Before the view exists the type is only stored, and onViewCreated applies it.
        if (view != null) viewModel.setTradeType(isFutures)
    }

    override fun onFilterChange(filter: FilterData) = viewModel.setFilter(filter)

    override fun onSearchChange(search: String) = viewModel.setSearch(search)

    // The list follows the stream while it exists; nothing to pause.
    override fun onRootOrderPageIsHidden() {}

    override fun onRootOrderPageIsShowed() {}
}
