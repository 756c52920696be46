/*
 * Pages the markets screen by tab: each page is a MarketsTabFragment keyed and titled by the same
 * visibleName, and only the page on screen is resumed.
 */
package mob.exchange.tech.conn.ui.fragments.markets.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import mob.exchange.tech.conn.domain.common.markets.MarketTab

/**
 * One list page per market tab, titled with the tab's name.
 */
class MarketsTabAdapter(fm: FragmentManager, private val tabs: List<MarketTab>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = tabs.size

    override fun getItem(position: Int): Fragment = MarketsTabFragment.getInstance(tabs[position].visibleName)

    override fun getPageTitle(position: Int): CharSequence = tabs[position].visibleName
}
