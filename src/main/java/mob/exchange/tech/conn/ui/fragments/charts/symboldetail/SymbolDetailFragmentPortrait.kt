/*
 * Extends the shared chart page with a pager under the chart whose tabs hold the pair's order book
 * and time & sales, both built for the same symbol.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import mob.exchange.tech.conn.R

/**
 * The portrait page of the pair detail screen: the chart, and below it the pair's order book and
 * time & sales.
 */
class SymbolDetailFragmentPortrait : SymbolChartFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager>(R.id.vpSymbolDetail)
        // The pages go to this fragment's child fragment manager, so they belong to this page and
        // leave with it when it is swapped for landscape.
        pager.adapter = MarketsSymbolDetailAdapter(childFragmentManager, symbol)
        view.findViewById<TabLayout>(R.id.tlSymbolDetail).setupWithViewPager(pager)
    }

    override fun getChartFragment(): Fragment = SymbolDetailFragmentHorizontal().apply {
        arguments = this@SymbolDetailFragmentPortrait.arguments
    }
}
