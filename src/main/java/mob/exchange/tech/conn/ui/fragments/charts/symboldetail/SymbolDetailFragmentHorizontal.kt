/*
 * Reuses the shared chart page in landscape and hides the tab row and pager that the portrait page
 * fills.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import mob.exchange.tech.conn.R

/**
 * The landscape page of the pair detail screen: the chart alone.
 */
class SymbolDetailFragmentHorizontal : SymbolChartFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tlSymbolDetail).isVisible = false
        view.findViewById<View>(R.id.vpSymbolDetail).isVisible = false
    }

    override fun getChartFragment(): Fragment = SymbolDetailFragmentPortrait().apply {
        // Passing the same arguments keeps the symbol when the screen swaps back to portrait.
        arguments = this@SymbolDetailFragmentHorizontal.arguments
    }
}
