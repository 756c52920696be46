package mob.exchange.tech.conn.ui.fragments.home

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

class HomeRootFragment : BaseRootFragmentNavigation() {

    // The home screen joins the build with the markets issue; until then the flow is empty.
    override fun getFirstFragment(): NavigationFragment? = null

    override fun getFlowTag(): FlowTag = FlowTag.HOME
}
