/*
 * Ties the ACCOUNT flow to its root, whose stack starts with a new AccountFragment from
 * getFirstFragment.
 */
package mob.exchange.tech.conn.ui.fragments.account

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

class AccountRootFragment : BaseRootFragmentNavigation() {

    override fun getFirstFragment(): NavigationFragment = AccountFragment()

    override fun getFlowTag(): FlowTag = FlowTag.ACCOUNT
}
