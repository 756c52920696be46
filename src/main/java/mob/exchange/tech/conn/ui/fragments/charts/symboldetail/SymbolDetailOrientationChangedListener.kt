/*
 * Gives a chart page the current ScreenOrientation and a way to request another from the screen
 * that hosts it.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import mob.exchange.tech.conn.ui.fragments.ScreenOrientation

/**
 * The pair detail screen, as its chart pages see it: they may ask it for another orientation.
 */
interface SymbolDetailOrientationChangedListener {
    fun getOrientation(): ScreenOrientation
    fun setOrientation(orientation: ScreenOrientation)
}
