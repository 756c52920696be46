/*
 * Shows a withdraw screen for one currency, with its cached available balance, a button that moves
 * to the account flow and an optional system-monitoring link. The currency id comes from the
 * "currency" argument, defaults to "BTC" when that key is missing, and stays empty when there are
 * no arguments. onViewCreated runs setInitValues and then initListeners, and both reach the views
 * through requireView().
 */
package mob.exchange.tech.conn.ui.fragments.withdraw

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.account.AccountFragment
import mob.exchange.tech.conn.utils.Formatter

class OfflineWithdrawFragment : BaseFragmentNavigation() {

    private var currencyId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_offline_withdraw, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            // The "BTC" default applies only when the key is absent, not when arguments are null.
            currencyId = it.getString("currency", "BTC")
        }
        setInitValues()
        initListeners()
    }

    private fun setInitValues() {
        val currencyShortName = RXCache.getCurrency(currencyId)?.shortName ?: ""
        requireView().findViewById<TextView>(R.id.textViewMarkets).text = getString(R.string.withdraw) + " " + currencyShortName
        // Built as amount, short name, then the localized "available" word, for example "0.5 BTC
        // available".
        val createText = "${Formatter.amount(RXCache.getBalance(currencyId)?.available)} $currencyShortName ${getString(R.string.available)}"
        requireView().findViewById<TextView>(R.id.tv_withdraw_available).text = createText
    }

    private fun initListeners() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener { activity?.onBackPressed() }
        // Switches to the ACCOUNT flow with a new AccountFragment instead of going back.
        requireView().findViewById<Button>(R.id.btn_withdraw_to_account).setOnClickListener { Navigation.setActiveFlow(FlowTag.ACCOUNT, AccountFragment()) }
        val link = context?.getString(R.string.url_system_monitoring_generated)
        if (link != null) {
            // An empty link string hides the text; when there is no context, visibility is left as
            // the layout sets it.
            requireView().findViewById<TextView>(R.id.tv_system_monitor_2).visibility = if (link.isEmpty()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_system_monitor_2).setOnClickListener {
            // The same link that decided visibility is opened in whatever app handles ACTION_VIEW
            // for it.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            context?.startActivity(browserIntent)
        }
    }

}
