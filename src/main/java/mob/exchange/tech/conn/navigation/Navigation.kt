/*
 * Keeps one root fragment per flow tag inside an activity's container, remembers the order in
 * which flows were opened, and sends forward, back and replace calls to the root of the topmost
 * flow. `attach` must run first: most public methods return at once until it has, and `detach`
 * clears the attached state again. `setVisibleFlow` shows only the root whose tag is last in
 * `flowStack` and hides the others. A lifecycle listener reports resumed fragments of that top
 * flow to an optional `ActiveFlowListener`. Going back from the only screen of the only flow needs
 * a second tap within two seconds before the activity finishes.
 */
package mob.exchange.tech.conn.navigation

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.EnumMap
import mob.exchange.tech.conn.navigation.animation.Animation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.navigation.flow.flowTag
import mob.exchange.tech.conn.navigation.listeners.ActiveFlowListener

object Navigation {

    var isAttached: Boolean = false
        private set
    private var activity: AppCompatActivity? = null
    private var fragmentManager: FragmentManager? = null
    private val fragmentLifeCycleListener: FragmentLifecycleListener = FragmentLifecycleListener()
    private var container: Int = 0
    /**
     * Holds at most one root per tag. `EnumMap` iterates in enum order, so `initFlows` adds
     * fragments in that order rather than in list order.
     */
    private val flows: EnumMap<FlowTag, NavigationRootFragment> = EnumMap(FlowTag::class.java)
    /**
     * Flows in the order they were last activated; the last element is the active flow.
     * `setActiveFlow` moves an existing tag to the end instead of adding it again, so each tag
     * appears at most once.
     */
    private val flowStack: ArrayList<FlowTag> = ArrayList()
    @StringRes var exitMessage: Int = 0

    /**
     * Holds only the action from the latest deferred `doOnAttach` call, so an earlier one is
     * overwritten. It is never cleared, so it runs again on every later `attach`.
     */
    private var onAttach: (() -> Unit)? = null

    private var flowListener: ActiveFlowListener? = null

    /**
     * Time of the first back tap that showed the exit toast; 0 means no second tap is pending.
     */
    private var lastTimeExitTap = 0L

    private var exitToast: Toast? = null

    /**
     * Counts every fragment in the manager, not only roots, and is null before the first `attach`.
     */
    fun addedFlowsCount(): Int? = fragmentManager?.fragments?.size

    /**
     * Unregisters before registering so that repeated attaches never stack the listener twice.
     * `flows` is rebuilt from the fragments the manager already holds, while `flowStack` is left
     * as it was. The recursive flag means fragments nested in roots also reach the listener.
     */
    fun attach(activity: AppCompatActivity, container: Int) {
        this.activity = activity
        fragmentManager = activity.supportFragmentManager
        this.container = container
        fragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentLifeCycleListener)
        fragmentManager?.registerFragmentLifecycleCallbacks(fragmentLifeCycleListener, true)
        flows.clear()
        fragmentManager?.fragments?.forEach { fragment -> (fragment as? NavigationRootFragment)?.let { flows[it.flowTag] = it } }
        logCurrentFlowFragments()
        isAttached = true
        onAttach?.invoke()
    }

    /**
     * Acts only when given the activity that attached last, so a late call from an older activity
     * does not wipe a newer attachment. `flowStack` is kept.
     */
    fun detach(detachedActivity: AppCompatActivity) {
        if(detachedActivity == activity){
            activity = null
            fragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentLifeCycleListener)
            fragmentManager = null
            flows.clear()
            unsubscribeFromFlowListener()
            isAttached = false
        }
    }

    fun doOnAttach(action: () -> Unit){
        if(isAttached) action()
        else onAttach = { action() }
    }

    /**
     * Inside `apply`, `detach` and `attach` resolve to the transaction's fragment methods, not to
     * this object's. All roots are detached and re-attached in one commit, which forces their
     * views to be rebuilt.
     */
    fun reattachTopFragments() {
        if(!isAttached) return
        fragmentManager?.beginTransaction()?.apply {
            fragmentManager?.fragments?.mapNotNull { fragment -> fragment as? NavigationRootFragment }?.let { flowFragments ->
                flowFragments.forEach { flowFragment ->
                    flowFragment.reattachTopFragments()
                    detach(flowFragment)
                    attach(flowFragment)
                }
            }
            commit()
        }
    }

    fun subscribeToFlowListener(activeFlowListener: ActiveFlowListener) {
        flowListener = activeFlowListener
        fragmentLifeCycleListener.flowListener = activeFlowListener
    }

    fun unsubscribeFromFlowListener() {
        flowListener = null
        fragmentLifeCycleListener.flowListener = null
    }

    /**
     * Moves the tag to the top of the stack: for [A, B, C], activating A gives [B, C, A], while
     * activating C changes nothing. Without `firstFragment`, the root is initialised only if it is
     * empty; with one, the root is cleared and starts from that fragment.
     */
    fun setActiveFlow(flow: FlowTag, firstFragment: NavigationFragment? = null) {
        if(!isAttached) return
        if (!flowStack.contains(flow)) {
            flowStack.add(flow)
        } else {
            if (flowStack.contains(flow) && flowStack.last() != flow) {
                val flowTag = flowStack.find { it == flow }
                flowTag?.let { flowStack.remove(it) }
                flowStack.add(flow)
            }
        }
        if (firstFragment == null) {
            val currentRootFragment = getCurrentRootFragment()
            val fragmentCount = currentRootFragment?.fragmentsCount
            if (currentRootFragment != null && fragmentCount != null && fragmentCount == 0)
                getCurrentRootFragment()?.initFirstFragment()
        } else {
            getCurrentRootFragment()?.clear()
            getCurrentRootFragment()?.goForward(firstFragment)
        }
        setVisibleFlow(flow)
        logCurrentFlowFragments()
    }

    fun getActiveFlow(): FlowTag? = getCurrentRootFragment()?.flowTag

    /**
     * The loop bound is read once, but the count is read again on each pass. With 3 screens, two
     * `goBack` calls run, and the third runs only if the first screen may be removed. The old top
     * tag is then dropped before the new flow is activated.
     */
    fun replaceCurrentFlow(flow: FlowTag) {
        if(!isAttached) return
        getCurrentRootFragment()?.apply {
            for (i in 0 until (this.fragmentsCount ?: 0)) {
                val fragmentCount = this.fragmentsCount ?: 0
                if (fragmentCount == 1) {
                    if (this.canRemoveFirstScreenOnGoBack()) {
                        this.goBack()
                    }
                } else {
                    this.goBack()
                }
            }
        }
        flowStack.indices.lastOrNull()?.let { flowStack.removeAt(it) }
        setActiveFlow(flow)
        logCurrentFlowFragments()
    }

    /**
     * Add fragment to active flow
     *
     * @param fragment - next screen that will be added to fragment stack
     * @param animation - custom animation
     */
    fun goForward(fragment: NavigationFragment, animation: Animation? = null) {
        if(!isAttached) return
        getActiveFlow()?.let { flow -> goForward(fragment, flow, animation) }
    }

    /**
     * Switches flows first so that the fragment lands in the requested flow's root.
     */
    fun goForward(fragment: NavigationFragment, flow: FlowTag, animation: Animation? = null) {
        if(!isAttached) return
        if (getActiveFlow() != flow)
            setActiveFlow(flow)
        getCurrentRootFragment()?.goForward(fragment, animation)
        logCurrentFlowFragments()
    }

    /**
     * Replace top fragment in back stack
     *
     * @param fragment - next screen that will be added to fragment stack
     */
    fun replaceTop(fragment: NavigationFragment) {
        if(!isAttached) return
        getActiveFlow()?.let { flow ->
            replaceTop(fragment, flow)
        }
    }

    /**
     * If the target flow is empty there is no top to replace, so the fragment becomes that flow's
     * first screen and the method stops there.
     */
    fun replaceTop(fragment: NavigationFragment, flow: FlowTag) {
        if(!isAttached) return
        if (getActiveFlow() != flow) {
            val fragmentCount = flows[flow]?.fragmentsCount ?: 0
            if (fragmentCount == 0) {
                setActiveFlow(flow, fragment)
                return
            } else setActiveFlow(flow)
        }
        getCurrentRootFragment()?.replaceTop(fragment)
        logCurrentFlowFragments()
    }

    fun replaceMyself(fragment: NavigationFragment) {
        if(!isAttached) return
        getActiveFlow()?.let { tag -> replaceMyself(fragment, tag) }
    }

    /**
     * Passes the new fragment's own class as the target class to `replaceWith`.
     */
    fun replaceMyself(fragment: NavigationFragment, flow: FlowTag) {
        if(!isAttached) return
        replaceWith(fragment, fragment.javaClass, flow)
    }

    fun replaceWith(fragment: NavigationFragment, targetClass: Class<*>) {
        if(!isAttached) return
        getActiveFlow()?.let { flow -> replaceWith(fragment, targetClass, flow) }
    }

    fun replaceWith(fragment: NavigationFragment, targetClass: Class<*>, flow: FlowTag) {
        if(!isAttached) return
        if (getActiveFlow() != flow) {
            val fragmentCount = flows[flow]?.fragmentsCount ?: 0
            if (fragmentCount == 0) {
                setActiveFlow(flow, fragment)
                return
            } else setActiveFlow(flow)
        }
        getCurrentRootFragment()?.replaceWith(fragment, targetClass)
        logCurrentFlowFragments()
    }

    /**
     * Inside `apply`, `goBack()` calls the root fragment's method, not this one. If the root has
     * several screens, it pops one. If it has one screen and only one flow is open, exit
     * confirmation runs. Otherwise, the top flow is dropped and the previous flow is shown.
     */
    fun goBack() {
        if(!isAttached) return
        getCurrentRootFragment()?.apply {
            if (canGoBack){
                if (fragmentsCount == 1) {
                    if(flowStack.size == 1) exitWithConfirmation()
                    else {
                        if (canRemoveFirstScreenOnGoBack()) {
                            goBack()
                        }
                        navigationLog("GoBack").d("goBack, count: $fragmentsCount")
                        // The dropped flow's root stays in the manager; `setVisibleFlow` hides it
                        // and shows the new top.
                        flowStack.removeAt(flowStack.lastIndex)
                        flowStack.lastOrNull()?.let { tag -> setVisibleFlow(tag) }
                    }
                } else {
                    navigationLog("GoBack").d("goBack")
                    goBack()
                }
            }
        }
        logCurrentFlowFragments()
    }

    /**
     * Returns false when not attached, when no flow is active or when its root is missing;
     * otherwise it returns the root's own result.
     */
    fun goBackTo(targetClass: Class<*>): Boolean {
        if(!isAttached) return false
        return getActiveFlow()?.let { flow ->
            flows[flow]?.goBackTo(targetClass)
        } ?: false
    }
    
    /**
     * `commitNow` makes the roots exist as soon as this returns. `flowStack` is left empty by
     * `removeFlows`, so no flow is active until `setActiveFlow` is called.
     */
    fun <F: NavigationRootFragment> initFlows(newFlows: ArrayList<F>) {
        removeFlows()
        newFlows.forEach { flow ->
            flows[flow.flowTag] = flow
        }
        fragmentManager?.beginTransaction()?.apply {
            flows.entries.forEach { entry ->
                add(container, entry.value)
            }
            commitNow()
        }
    }

    /**
     * Each root's stack is cleared before its fragment is removed synchronously.
     */
    fun removeFlows(){
        if(!isAttached) return
        flowStack.clear()
        flows.entries.forEach { entry -> entry.value.clear() }
        flows.clear()
        fragmentManager?.beginTransaction()?.apply {
            fragmentManager?.fragments?.mapNotNull { it as? NavigationRootFragment }?.forEach { remove(it) }
            commitNow()
        }
    }

    /**
     * Compares with the top screen of the active flow; gives false when no flow is active.
     */
    fun checkFragmentIsCurrent(fragment: NavigationFragment): Boolean {
        val currentFragment = getCurrentFragment()
        return currentFragment == fragment
    }

    /**
     * On resume, a `NavigationFragment` is reported only when its tag is the top of `flowStack`,
     * so fragments in background flows stay silent.
     */
    private class FragmentLifecycleListener(
        var flowListener: ActiveFlowListener? = null
    ) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            navigationLog("Resume").d(f.javaClass.simpleName)
            logCurrentFlowFragments()
            (f as? NavigationFragment)?.flowTag?.let { flow ->
                if (flow == flowStack.lastOrNull()) {
                    flowListener?.activeFlowChanged(flow)
                }
            }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            navigationLog("Pause").d(f.javaClass.simpleName)
            logCurrentFlowFragments()
        }

    }

    /**
     * A tap at 10000 ms shows the toast. A tap at 11500 (1500 ms later) finishes the activity. A
     * tap at 12500 instead (2500 ms later) shows the toast again and restarts the window.
     */
    fun exitWithConfirmation() {
        if(!isAttached) return
        if (activity == null) return
        if (System.currentTimeMillis() - lastTimeExitTap < 2000) {
            lastTimeExitTap = 0L
            activity?.finish()
            exitToast?.cancel()
        } else {
            exitToast = activity?.let { Toast.makeText(it, it.getString(exitMessage), Toast.LENGTH_LONG) }
            exitToast?.show()
            lastTimeExitTap = System.currentTimeMillis()
        }
    }

    /**
     * Null when the stack is empty or the top tag has no registered root.
     */
    fun getCurrentRootFragment(): NavigationRootFragment? =
        flowStack.lastOrNull()?.let { tag -> flows[tag] }

    fun getCurrentFragment(): NavigationFragment? = getCurrentRootFragment()?.currentFragment

    fun getFragmentCount(): Int =
        getCurrentRootFragment()?.fragmentsCount ?: 0

    /**
     * `commit` is asynchronous, so the `isHidden` checks see the state before any pending
     * transactions. The listener is notified on every call, even if the flow was already visible.
     */
    private fun setVisibleFlow(flow: FlowTag) {
        navigationLog("SetVisibleFlow").d(flow.name)
        fragmentManager?.beginTransaction()?.apply {
            fragmentManager?.fragments
                ?.mapNotNull { it as? NavigationRootFragment }?.forEach { fragment ->
                    if (fragment.flowTag == flow) {
                        if (fragment.isHidden) show(fragment)
                    } else {
                        if (!fragment.isHidden) hide(fragment)
                    }
                }
            commit()
        }
        flowListener?.activeFlowChanged(flow)
        logCurrentFlowFragments()
    }

    private fun logCurrentFlowFragments() {
        // Logs nothing unless both a root and its current fragment exist, which also guarantees
        // `flowStack` is non-empty below.
        val rootFragment = getCurrentRootFragment()?.javaClass?.simpleName ?: return
        val fragment = getCurrentFragment()?.javaClass?.simpleName ?: return
        navigationLog().d(
            "%s, root: %s, fragment: %s, count: %s",
            *arrayOf(flowStack.lastOrNull(), rootFragment, fragment, getFragmentCount())
        )

        var builder = StringBuilder()
        flowStack.forEachIndexed { index, flowTag ->
            builder.append("[$flowTag, ${flows[flowTag]?.fragmentsCount}]")
            if (index != flowStack.lastIndex) builder.append(", ")
        }
        navigationLog().d("flowStack: %s", builder)

        val notActiveFlows = flows.filter { flow -> !flowStack.contains(flow.key) }

        builder = StringBuilder(builder)
        builder.append(", ")
        notActiveFlows.forEach { (tag, navigationFlow) ->
            builder.append("[$tag, ${navigationFlow.fragmentsCount}], ")
        }
        // Strips the trailing ", ". For stack [A] with no inactive flows, "[A, 2], " becomes "[A,
        // 2]".
        builder.delete(builder.length - 2, builder.length) // remove last separator
        navigationLog().d("all flows: %s", builder)
    }
}
