/*
 * Root of the markets navigation flow: it tags the flow as MARKETS and starts it with a
 * MarketWrapperFragment showing the search icon.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

class MarketsRootFragment : BaseRootFragmentNavigation() {

    override fun getFirstFragment(): NavigationFragment =
        MarketWrapperFragment.getInstance(searchIconIsVisible = true)
    override fun getFlowTag(): FlowTag = FlowTag.MARKETS
}
