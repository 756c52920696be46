/*
 * A callback taking whether something became visible; BaseFragmentNavigation implements it.
 */
package mob.exchange.tech.conn.navigation.listeners

interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
