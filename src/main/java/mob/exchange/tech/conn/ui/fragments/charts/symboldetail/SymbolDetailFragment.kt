/*
 * Hosts the symbol detail screen as a retained container that holds a portrait or a horizontal
 * child fragment and forwards events to it. The child at index 0 of the child fragment manager
 * counts as current. On each view creation, the container either inserts a new portrait child or
 * asks the current child for its chart fragment. It commits that fragment only when its type
 * matches the device orientation. Orientation requests come in through
 * SymbolDetailOrientationChangedListener and are applied through base class helpers.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscriptionManager
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.ScreenOrientation

class SymbolDetailFragment : BaseFragmentNavigation(), SymbolDetailOrientationChangedListener {

    /**
     * Kept across view recreation because the instance is retained, and reapplied in
     * onViewCreated.
     */
    private var currentOrientation = ScreenOrientation.USER

    /**
     * Returns null before attachment, and also when the first child is not a
     * BaseFragmentNavigation.
     */
    private fun getCurrentFragment(): BaseFragmentNavigation? = if (isAdded) {
        childFragmentManager.fragments.getOrNull(0) as? BaseFragmentNavigation
    } else {
        null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so currentOrientation, across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_symbol_detail_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomNavigationVisibility(false)
        setScreenOrientation(currentOrientation)
        // On first creation, the portrait child receives this fragment's arguments so it sees the
        // same symbol. Otherwise the current child must implement SymbolDetailFragmentProvider, or
        // the cast throws.
        val fragment = if (getCurrentFragment() == null) {
            SymbolDetailFragmentPortrait().apply {
                arguments = this@SymbolDetailFragment.arguments
            }
        } else {
            (getCurrentFragment() as SymbolDetailFragmentProvider).getChartFragment()
        }
        val orientation = resources.configuration.orientation

        // For example, in landscape a provider returning SymbolDetailFragmentHorizontal is
        // committed, while a returned portrait fragment leaves the container unchanged.
        // commitAllowingStateLoss lets the commit run even after state has been saved.
        if (getCurrentFragment() == null
            || (fragment is SymbolDetailFragmentPortrait
            && orientation == Configuration.ORIENTATION_PORTRAIT)
            || (fragment is SymbolDetailFragmentHorizontal
            && orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            childFragmentManager.beginTransaction()
                .replace(R.id.chart_fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onFeatureFlagsIsUpdated() {
        getCurrentFragment()?.onFeatureFlagsIsUpdated()
    }

    override fun getOrientation(): ScreenOrientation = getScreenOrientation()

    /**
     * A PORTRAIT request is applied and then at once replaced by USER, with changeOrientation run
     * after each step. Any other request stays in effect.
     */
    override fun setOrientation(orientation: ScreenOrientation) {
        currentOrientation = orientation
        setScreenOrientation(orientation)
        changeOrientation()
        if (orientation == ScreenOrientation.PORTRAIT) {
            currentOrientation = ScreenOrientation.USER
            setScreenOrientation(ScreenOrientation.USER)
            changeOrientation()
        }
    }

    override fun onNetworkChanged(isConnected: Boolean) {
        getCurrentFragment()?.onNetworkChanged(isConnected)
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // The child is notified before the base class handles the change.
        getCurrentFragment()?.onVisibilityChanged(isVisible)
        super.onVisibilityChanged(isVisible)

        // Falls back to the text "null" when no symbol argument is present.
        val symbol = arguments?.getString(TAG.SYMBOL.tag, "null") ?: "null"

        // Subscriptions are requested only when the screen becomes visible; nothing is
        // unsubscribed here when it is hidden.
        if (isVisible) {
            PublicSubscriptionManager.subscribeOrderbook(symbol)
            PublicSubscriptionManager.subscribeTrades(symbol)
        }
    }

    /**
     * With no child, back navigation is allowed.
     */
    override fun canGoBack() = getCurrentFragment()?.canGoBack() ?: true
}
