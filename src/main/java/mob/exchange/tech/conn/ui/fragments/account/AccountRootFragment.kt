package mob.exchange.tech.conn.ui.fragments.account

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

class AccountRootFragment : BaseRootFragmentNavigation() {

    // The account screen joins the build with the account issue; until then the flow is empty.
    override fun getFirstFragment(): NavigationFragment? = null

    override fun getFlowTag(): FlowTag = FlowTag.ACCOUNT
}
