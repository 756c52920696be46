/*
 * Hosts the Add and Remove tabs in a ViewPager tied to a TabLayout. Each tab is a
 * TransferMarginTabFragment built from its position, the symbol and the account type. The account
 * type is chosen once from the symbol with Formatter.isPerp. setSymbol fills the header when
 * called.
 */
package mob.exchange.tech.conn.ui.fragments.margin.transfer

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.utils.Formatter

/**
 * Moving margin into or out of a symbol's isolated account (argument "symbol"): an Add and a Remove
 * tab; a perpetual's margin comes from the derivatives account, a spot pair's from the trading one.
 */
class TransferMarginFragment : BaseFragmentNavigation(R.layout.fragment_transfer_margin) {

    /**
     * Falls back to "BTCUSDT" when the argument is missing. It is lazy so the arguments are read
     * only after they are set.
     */
    private val symbol by lazy { requireArguments().getString(SYMBOL, "BTCUSDT") }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomNavigationVisibility(false)
        // A symbol that isPerp accepts uses Derivatives; any other uses Spot.
        val type = if (Formatter.isPerp(symbol)) MarginAccountType.Derivatives else MarginAccountType.Spot
        val titles = listOf(getString(R.string.add_margin), getString(R.string.remove_margin))
        val pager = view.findViewById<ViewPager>(R.id.vpTransferMargin)
        // Tabs belong to the child fragment manager. With this behaviour only the visible tab is
        // resumed, and the others stop at STARTED.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = titles.size
            // The position follows the title order: 0 is Add and 1 is Remove.
            override fun getItem(position: Int): Fragment = TransferMarginTabFragment.newInstance(position, symbol, type)
            override fun getPageTitle(position: Int) = titles[position]
        }
        view.findViewById<TabLayout>(R.id.tlTransferMargin).setupWithViewPager(pager)
    }

    /**
     * The header: "BASE/QUOTE".
     */
    fun setSymbol(baseCurrency: String, quoteCurrency: String) {
        // Does nothing when there is no view, before it is created or after it is destroyed.
        view?.findViewById<TextView>(R.id.tvTransferMarginSymbol)?.text = "$baseCurrency/$quoteCurrency"
    }

    companion object {
        private const val SYMBOL = "symbol"

        fun newInstance(symbol: String): Fragment = TransferMarginFragment().apply {
            arguments = Bundle().apply { putString(SYMBOL, symbol) }
        }
    }
}
