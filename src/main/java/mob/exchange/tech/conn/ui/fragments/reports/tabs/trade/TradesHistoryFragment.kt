/*
 * Trade history tab of the paged reports. The base class handles paging, and this class supplies a
 * TradeAdapter whose retry row calls the view model's retry.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.trade

import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportListFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class TradesHistoryFragment : ReportListFragment<TradeReport>() {

    override val viewModel: TradesHistoryViewModel by viewModel()

    override fun createAdapter(list: RecyclerView): (List<TradeReport>) -> Unit {
        val adapter = TradeAdapter().apply { onRefresh = viewModel::retry }
        list.adapter = adapter
        return { adapter.setTrades(it) }
    }
}
