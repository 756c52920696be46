/*
 * Fetches the account's transaction history each time the view is created, stores it in RXCache,
 * then shows one of three lists chosen by tab buttons. Each tab pairs a button id with an RXCache
 * getter. select marks only that button as selected and gives the adapter a fresh read of the
 * cache. The fetch runs on the io scheduler and delivers on the main thread. Every snapshot
 * selects the tab whose list holds the newest transaction, and onDestroyView disposes the
 * subscription.
 */
package mob.exchange.tech.conn.ui.fragments.history

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.currency.detail.CurrencyHistoryDetailAdapter
import mob.exchange.tech.conn.utils.ErrorWrapper

/**
 * The account's deposits, withdrawals and transfers, one tab each; it opens on the tab of the
 * newest transaction.
 */
class HistoryFragment : BaseFragmentNavigation(R.layout.fragment_history) {

    /**
     * Held so that onDestroyView can stop the fetch; it is replaced each time the view is created.
     */
    private var request: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.back_button).setOnClickListener { Navigation.goBack() }
        val adapter = CurrencyHistoryDetailAdapter(withCurrency = true)
        view.findViewById<RecyclerView>(R.id.rvHistory).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // This order is also the fallback order: the first tab, deposits, is chosen when no list
        // holds the newest entry.
        val tabs = listOf<Pair<Int, () -> List<CurrencyTransactionHistory>>>(
            R.id.btnDeposits to RXCache::getDepositHistory,
            R.id.btnWithdrawals to RXCache::getWithdrawHistory,
            R.id.btnTransfers to RXCache::getTransferHistory
        )
        fun select(tab: Pair<Int, () -> List<CurrencyTransactionHistory>>) {
            // Pairs are compared by equality of both the button id and the function reference, so
            // every button other than the tab's own is unselected.
            tabs.forEach { view.findViewById<View>(it.first).isSelected = it == tab }
            // The cache is read when the tab is selected, so the tab shows whatever the last
            // snapshot stored.
            adapter.setHistory(tab.second())
        }
        // Before the first response arrives, tapping a tab shows what RXCache already holds.
        tabs.forEach { tab -> view.findViewById<View>(tab.first).setOnClickListener { select(tab) } }
        // Example: if the newest entry by createdAt is a withdrawal, the withdrawals tab is
        // selected. If the cache is empty, newest is null, no list contains it, and deposits is
        // shown. Each later emission selects the tab again.
        request = App.api.getTransactionHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ErrorWrapper::onError, onNext = { history ->
                RXCache.handleTransactionHistorySnapshot(history)
                val newest = RXCache.transactionHistory.values.maxByOrNull { it.createdAt }
                select(tabs.firstOrNull { newest in it.second() } ?: tabs.first())
            })
    }

    override fun onDestroyView() {
        // Disposed before super so that no late callback calls select on a view that is being torn
        // down.
        request?.dispose()
        super.onDestroyView()
    }
}
