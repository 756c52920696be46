/*
 * Tells BaseRootFragmentNavigation that the HOME flow opens on HomeWrapperFragment, a new instance
 * on every call to getFirstFragment.
 */
package mob.exchange.tech.conn.ui.fragments.home

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

class HomeRootFragment : BaseRootFragmentNavigation() {

    override fun getFirstFragment(): NavigationFragment = HomeWrapperFragment()

    override fun getFlowTag(): FlowTag = FlowTag.HOME
}
