/*
 * Root of the LOGIN flow. MainActivity fills it with PinFragment when locked, and the account
 * screen fills it with LoginRegFragment.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

/**
 * The LOGIN flow has no start screen of its own: its screens are pushed into it
 * (Navigation.goForward(screen, FlowTag.LOGIN)), and back on the first one leaves the flow empty.
 */
class LoginRootFragment : BaseRootFragmentNavigation() {

    override fun getFirstFragment(): NavigationFragment? = null

    /**
     * Lets going back remove even the only screen, which the last step of leaveLoginFlow relies
     * on.
     */
    override fun canRemoveFirstScreenOnGoBack(): Boolean = true

    override fun getFlowTag(): FlowTag = FlowTag.LOGIN
}
