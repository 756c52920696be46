/*
 * Futures version of the margin buy/sell screen: it inherits everything from MarginBuySellFragment
 * except the view model, which Koin resolves under the FUTURES tag.
 */
package mob.exchange.tech.conn.ui.fragments.trades.buy_sell.margin

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.di.BuySellViewModelTag
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.BuySellViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

class FuturesBuySellFragment : MarginBuySellFragment(R.layout.fragment_buy_sell_margin) {

    override val viewModel: BuySellViewModel by viewModel(named(BuySellViewModelTag.FUTURES.value))
}
