package mob.exchange.tech.conn.ui.fragments

import androidx.annotation.LayoutRes
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkListener
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener
import mob.exchange.tech.conn.ui.MainActivity

/**
 * The app's screens: a NavigationFragment that can show or hide the main activity's bottom bar and
 * hears of network and feature-flag changes.
 */
abstract class BaseFragmentNavigation : NavigationFragment, NetworkListener, VisibilityListener {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    fun setBottomNavigationVisibility(visible: Boolean) {
        (activity as? MainActivity)?.setBottomNavigationVisibility(visible)
    }

    override fun onNetworkChanged(connected: Boolean) {}

    open fun onFeatureFlagsIsUpdated() {}
}
