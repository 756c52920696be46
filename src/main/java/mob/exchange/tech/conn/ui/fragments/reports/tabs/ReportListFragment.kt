/*
 * Shared base of the paged report tabs. A subclass supplies the view model and a function that
 * shows rows in an adapter, and this class wires scrolling and LiveData so that the view model
 * loads the next page whenever the last row is on screen. The view model runs between start and
 * stop, driven by the view's creation and destruction and by the screen being shown or hidden.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.reports.ReportsFragment
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.filter.ReportFilterListener

/**
 * A paged tab of the reports screen: starts with the screen's search and period, follows their
 * changes, and asks for the next page when the loading row comes into view.
 */
abstract class ReportListFragment<T> : BaseFragmentNavigation(R.layout.fragment_report_list), ReportTab, ReportFilterListener {

    protected abstract val viewModel: ReportListViewModel<T>
    /**
     * Sets the adapter on the list and returns the function that hands it new rows.
     */
    protected abstract fun createAdapter(list: RecyclerView): (List<T>) -> Unit

    private val reports get() = parentFragment as? ReportsFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rvReports)
        val layoutManager = LinearLayoutManager(requireContext())
        list.layoutManager = layoutManager
        val show = createAdapter(list)
        // The last row is the footer while more pages may follow; loadNext ignores calls after the
        // last page or after an error.
        val checkEnd = {
            val count = list.adapter?.itemCount ?: 0
            if (count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) viewModel.loadNext()
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = checkEnd()
        })
        viewModel.getRows().observe(viewLifecycleOwner) { rows ->
            show(rows)
            // Posted so the check runs after layout; a page too short to scroll would otherwise
            // never trigger the next load.
            list.post(checkEnd)
        }
        // Without a ReportsFragment parent, it starts unfiltered with an empty search.
        viewModel.start(reports?.filterData ?: FilterData(), reports?.getSearchText().orEmpty())
    }

    override fun onDestroyView() {
        viewModel.stop()
        super.onDestroyView()
    }

    override fun onFilterChange(filter: FilterData) = viewModel.setFilter(filter)

    override fun onSearchChange(search: String) = viewModel.setSearch(search)

    override fun onRootOrderPageIsHidden() = viewModel.stop()

    override fun onRootOrderPageIsShowed() {
        viewModel.start(reports?.filterData ?: FilterData(), reports?.getSearchText().orEmpty())
    }
}
