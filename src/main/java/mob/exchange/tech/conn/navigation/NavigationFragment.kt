/*
 * Visibility is reported only while the screen is resumed and neither it nor its parent is hidden,
 * so each change of any of these is checked against the others.
 */
package mob.exchange.tech.conn.navigation

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A screen in a flow's stack. It is told when it becomes visible to the user or stops being so:
 * on resume and pause, when a screen is pushed over it or popped off it, and when its flow is
 * shown or hidden.
 */
abstract class NavigationFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Asked by Navigation.goBack before this screen is popped. False keeps it, for a screen that
     * handles back itself.
     */
    open fun canGoBack(): Boolean = true

    open fun onVisibilityChanged(visible: Boolean) {}

    override fun onResume() {
        super.onResume()
        if (isShown()) onVisibilityChanged(true)
    }

    override fun onPause() {
        // Reported before super.onPause, while the screen still counts as resumed.
        if (isShown()) onVisibilityChanged(false)
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing only count while resumed; otherwise onResume reports later.
        if (isResumed) onVisibilityChanged(!hidden)
    }

    /**
     * A hidden parent, such as a hidden flow root, hides this screen too.
     */
    private fun isShown(): Boolean = !isHidden && parentFragment?.isHidden != true
}
