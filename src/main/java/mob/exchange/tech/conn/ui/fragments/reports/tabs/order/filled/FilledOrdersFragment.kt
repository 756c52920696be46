/*
 * Filled-order tab of the paged reports. The base class does the paging, and this class installs
 * an OrderAdapter in history mode whose retry row calls the view model's retry.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.order.filled

import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportListFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderAdapter
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport
import org.koin.androidx.viewmodel.ext.android.viewModel

class FilledOrdersFragment : ReportListFragment<OrderReport>() {

    override val viewModel: FilledOrdersViewModel by viewModel()

    override fun createAdapter(list: RecyclerView): (List<OrderReport>) -> Unit {
        val adapter = OrderAdapter(isActive = false).apply { onRefresh = viewModel::retry }
        list.adapter = adapter
        return adapter::setOrders
    }
}
