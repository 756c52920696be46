/*
 * Keeps a flow's stack of screens. The screens list mirrors the child fragments in push order, and
 * each change runs the fragment transaction and the list update together so the two stay in step.
 * New screens are tagged screen0, screen1 and so on from nextScreenId, and both survive a state
 * save so that the restored fragments can be found again. Transactions are committed, not executed
 * at once, so screens already shows the new stack before the FragmentManager applies it.
 */
package mob.exchange.tech.conn.navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import mob.exchange.tech.conn.navigation.animation.Animation
import mob.exchange.tech.conn.navigation.flow.FlowTag

/**
 * The root of one flow: holds the flow's stack of screens in its child fragments, in the view
 * [containerId] of its layout. Only the top screen has a view; the ones below it are detached,
 * so that back builds a screen's view again.
 */
abstract class NavigationRootFragment(
    @LayoutRes contentLayoutId: Int,
    @IdRes private val containerId: Int
) : Fragment(contentLayoutId) {

    private val screens: ArrayList<NavigationFragment> = ArrayList()
    /**
     * This number only grows, so no tag is reused in the stack, even after pops.
     */
    private var nextScreenId = 0

    abstract fun getFlowTag(): FlowTag

    /**
     * The screen the flow starts on, or null while the flow has none.
     */
    abstract fun getFirstFragment(): NavigationFragment?

    /**
     * Whether back may also pop the first screen, leaving the flow empty.
     */
    open fun canRemoveFirstScreenOnGoBack(): Boolean = false

    /**
     * Called when the flow is shown or hidden; the top screen is told as well.
     */
    open fun onVisibilityChanged(visible: Boolean) {
        // Only a resumed top screen is told; the others learn through their own onResume.
        currentFragment?.takeIf { it.isResumed }?.onVisibilityChanged(visible)
    }

    val fragmentsCount: Int
        get() = screens.size

    val currentFragment: NavigationFragment?
        get() = screens.lastOrNull()

    val canGoBack: Boolean
        get() = currentFragment?.canGoBack() ?: true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored screens come back in the child FragmentManager; the saved tags give their order.
        savedInstanceState?.getStringArrayList(SCREENS_KEY)?.let { tags ->
            screens.clear()
            // A tag with no fragment behind it is dropped.
            tags.mapNotNullTo(screens) { tag -> childFragmentManager.findFragmentByTag(tag) as? NavigationFragment }
            nextScreenId = savedInstanceState.getInt(NEXT_ID_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(SCREENS_KEY, ArrayList(screens.mapNotNull { it.tag }))
        outState.putInt(NEXT_ID_KEY, nextScreenId)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibilityChanged(!hidden)
    }

    fun initFirstFragment() {
        // Does nothing once a screen is there, so calling it again after a restore keeps the
        // restored stack.
        if (screens.isEmpty()) getFirstFragment()?.let { goForward(it) }
    }

    fun clear() {
        if (screens.isEmpty()) return
        transaction { screens.forEach { remove(it) } }
        screens.clear()
    }

    fun goForward(fragment: NavigationFragment, animation: Animation? = null) {
        transaction {
            animation?.let { setCustomAnimations(it.enter, it.exit, it.popEnter, it.popExit) }
            // The old top loses its view but stays in the stack and in the FragmentManager.
            screens.lastOrNull()?.let { detach(it) }
            add(containerId, fragment, "screen${nextScreenId++}")
        }
        screens.add(fragment)
    }

    fun goBack() {
        // This consults neither canGoBack nor canRemoveFirstScreenOnGoBack: it pops even the first
        // screen, and on an empty stack it does nothing.
        val top = screens.removeLastOrNull() ?: return
        transaction {
            remove(top)
            screens.lastOrNull()?.let { attach(it) }
        }
    }

    fun replaceTop(fragment: NavigationFragment) {
        // With an empty stack this only adds the screen, and the screens below stay detached as
        // they were.
        val top = screens.removeLastOrNull()
        transaction {
            top?.let { remove(it) }
            add(containerId, fragment, "screen${nextScreenId++}")
        }
        screens.add(fragment)
    }

    /**
     * Replaces the topmost screen of [targetClass], with every screen above it, by [fragment].
     * Without such a screen, [fragment] is pushed.
     */
    fun replaceWith(fragment: NavigationFragment, targetClass: Class<*>) {
        val index = screens.indexOfLast { it.javaClass == targetClass }
        if (index < 0) return goForward(fragment)
        // A view of screens from the index to the end, target included, so removed.clear() below
        // drops them from screens itself. With the stack A, B, C, B and target B, the last B goes
        // and the new screen lands after C.
        val removed = screens.subList(index, screens.size)
        transaction {
            removed.forEach { remove(it) }
            add(containerId, fragment, "screen${nextScreenId++}")
        }
        removed.clear()
        screens.add(fragment)
    }

    /**
     * Pops the screens above the topmost one of [targetClass]; false when there is none.
     */
    fun goBackTo(targetClass: Class<*>): Boolean {
        val index = screens.indexOfLast { it.javaClass == targetClass }
        if (index < 0) return false
        // Everything above the target; empty when the target is already on top.
        val removed = screens.subList(index + 1, screens.size)
        if (removed.isEmpty()) return true
        transaction {
            removed.forEach { remove(it) }
            // The target gets its view back as the new top.
            attach(screens[index])
        }
        removed.clear()
        return true
    }

    /**
     * Detaches and attaches the top screen, so that it builds its view again.
     */
    fun reattachTopFragments() {
        val top = currentFragment ?: return
        transaction {
            detach(top)
            attach(top)
        }
    }

    private fun transaction(block: FragmentTransaction.() -> Unit) {
        // commit rather than commitNow, so the FragmentManager applies the change later.
        childFragmentManager.beginTransaction().apply(block).commit()
    }

    private companion object {
        const val SCREENS_KEY = "navigation_screens"
        const val NEXT_ID_KEY = "navigation_next_screen_id"
    }
}
