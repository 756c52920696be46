package mob.exchange.tech.conn.ui

import android.os.Bundle
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

/**
 * An empty root for a flow whose own root is not in the build yet (MARKETS, EXCHANGE); each goes
 * when its issue brings the real root in.
 */
class FlowPlaceholderRootFragment : BaseRootFragmentNavigation() {

    override fun getFirstFragment(): NavigationFragment? = null

    override fun getFlowTag(): FlowTag = FlowTag.valueOf(requireArguments().getString(FLOW_KEY)!!)

    companion object {
        private const val FLOW_KEY = "flow"

        fun getInstance(flow: FlowTag) = FlowPlaceholderRootFragment().apply {
            arguments = Bundle().apply { putString(FLOW_KEY, flow.name) }
        }
    }
}
