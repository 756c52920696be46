/*
 * Lets the pair detail screen ask its current chart page for that page's replacement when the
 * orientation changes, without knowing which of the two pages it holds.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import androidx.fragment.app.Fragment

/**
 * A chart page of the pair detail screen; it gives the page that takes its place when the device
 * turns (the landscape page for the portrait one, and back), with the same arguments.
 */
interface SymbolDetailFragmentProvider {
    fun getChartFragment(): Fragment
}
