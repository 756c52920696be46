/*
 * Root of the exchange flow, whose first screen is a bare TradesFragment. When the flow is hidden,
 * the soft keyboard is closed.
 */
package mob.exchange.tech.conn.ui.fragments.trades

import android.content.Context
import android.view.inputmethod.InputMethodManager
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseRootFragmentNavigation

class TradesRootFragment: BaseRootFragmentNavigation() {

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        if(visible.not()){
            // If either the input service or the view is absent, nothing is hidden.
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            view?.let { inputManager?.hideSoftInputFromWindow(it.windowToken, 0) }
        }
    }

    override fun getFirstFragment(): NavigationFragment {
        return TradesFragment()
    }

    override fun getFlowTag(): FlowTag {
        return FlowTag.EXCHANGE
    }

}
