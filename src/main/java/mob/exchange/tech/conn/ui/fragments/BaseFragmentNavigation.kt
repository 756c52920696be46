/*
 * Adds to NavigationFragment the hooks MainActivity calls on the shown screen. Network and
 * feature-flag changes arrive with empty defaults for subclasses to override. The bar is reached
 * through the activity, and nothing happens when the activity is not a MainActivity.
 */
package mob.exchange.tech.conn.ui.fragments

import androidx.annotation.LayoutRes
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkListener
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener
import mob.exchange.tech.conn.ui.MainActivity

/**
 * The app's screens: a NavigationFragment that can show or hide the main activity's bottom bar and
 * hears of network and feature-flag changes, and can set the activity's orientation.
 */
abstract class BaseFragmentNavigation : NavigationFragment, NetworkListener, VisibilityListener {

    /**
     * Two constructors, so a subclass may pass its layout or inflate its view itself.
     */
    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    fun setBottomNavigationVisibility(visible: Boolean) {
        (activity as? MainActivity)?.setBottomNavigationVisibility(visible)
    }

    override fun onNetworkChanged(connected: Boolean) {}

    open fun onFeatureFlagsIsUpdated() {}

    /**
     * Defaults to USER, so a screen that sets nothing follows the device.
     */
    private var screenOrientation = ScreenOrientation.USER

    fun getScreenOrientation(): ScreenOrientation = screenOrientation

    /**
     * Sets the orientation this screen wants; changeOrientation() applies it to the activity.
     */
    fun setScreenOrientation(orientation: ScreenOrientation) {
        screenOrientation = orientation
    }

    fun changeOrientation() {
        // Has no effect while the fragment is detached, since activity is then null.
        activity?.requestedOrientation = screenOrientation.activityOrientation
    }
}
