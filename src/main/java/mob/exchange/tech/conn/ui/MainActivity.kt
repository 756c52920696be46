/*
 * Wires navigation, the bar, market data and connectivity into one activity lifecycle. Navigation
 * is attached, and the flow listener registered, before any flow is set. The roots, the lock and
 * the session count are set up only when there is no saved state, because a recreated activity
 * gets its saved fragments back instead. The bar and Navigation follow each other both ways. The
 * network receiver lives from onStart to onStop, and everything else set up in onCreate is
 * released in onDestroy.
 */
package mob.exchange.tech.conn.ui

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkBroadcast
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketsHolder
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscriptionManager
import mob.exchange.tech.conn.data.shedulers.BalanceScheduler
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.navigation.listeners.ActiveFlowListener
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.account.AccountRootFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRootFragment
import mob.exchange.tech.conn.ui.fragments.auth.pin.PinFragment
import mob.exchange.tech.conn.ui.fragments.feedback.RateUsFragment
import mob.exchange.tech.conn.ui.fragments.home.HomeRootFragment
import mob.exchange.tech.conn.ui.fragments.markets.MarketsRootFragment
import mob.exchange.tech.conn.ui.fragments.trades.TradesRootFragment
import mob.exchange.tech.conn.utils.abtest.RemoteConfig
import mob.exchange.tech.conn.utils.abtest.featureflags.FeatureFlagsListener
import mob.exchange.tech.conn.utils.language.LanguageHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The single activity: one root fragment per flow in [R.id.container], switched by the bottom bar.
 * It loads the market reference data, runs the two sockets, passes connectivity changes on and
 * polls the balances while an account is logged in. Logged in with a PIN, it starts on the PIN
 * screen (which goes on to HOME); it applies the chosen language, fetches the feature flags and
 * asks for a rating when the time has come.
 */
class MainActivity : AppCompatActivity(), ActiveFlowListener, FeatureFlagsListener {

    private lateinit var bottomNavigation: BottomNavigationView
    private val socketsHolder = SocketsHolder()
    private val networkBroadcast = NetworkBroadcast()
    private val disposables = CompositeDisposable()
    private val viewModel: MainActivityViewModel by viewModel()
    /**
     * On the main looper, so rateUs runs on the UI thread, where a dialog fragment must be shown.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val rateUs = Runnable {
        // Both conditions are checked when the delay ends, not when the task is posted. The tag
        // lookup keeps a second dialog from stacking on one already shown, for example after a
        // recreation posts the task again.
        if (viewModel.shouldAskForRating() && supportFragmentManager.findFragmentByTag(RateUsFragment.TAG) == null)
            RateUsFragment().show(supportFragmentManager, RateUsFragment.TAG)
    }

    /** A new language: the app's resources take it, and the screens are built again in it. */
    private val languageChanged = {
        LanguageHelper.changeContextLocale(applicationContext)
        recreate()
    }

    /** The PIN screen holds the app until it is unlocked, so the bar stays hidden meanwhile. */
    private var locked = false

    /**
     * LOGIN has no bar item, so while it is active the checked item stays on the last tab.
     */
    private val barItems = mapOf(
        FlowTag.HOME to R.id.navigation_home,
        FlowTag.MARKETS to R.id.navigation_markets,
        FlowTag.EXCHANGE to R.id.navigation_exchange,
        FlowTag.ACCOUNT to R.id.navigation_account
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottom_navigation)

        Navigation.exitMessage = R.string.exit_message
        Navigation.attach(this, R.id.container)
        Navigation.subscribeToFlowListener(this)
        // Null only on a fresh start; after a recreation the saved fragments come back instead of
        // new roots.
        if (savedInstanceState == null) {
            Navigation.initFlows(
                arrayListOf(
                    HomeRootFragment(),
                    MarketsRootFragment(),
                    TradesRootFragment(),
                    AccountRootFragment(),
                    LoginRootFragment()
                )
            )
            // Locked needs both a login and a stored PIN. Logged in without a PIN starts on HOME,
            // and so does logged out.
            locked = Settings.isLoggedIn() && Settings.getPin() != null
            bottomNavigation.isVisible = !locked
            // The PIN screen is handed to LOGIN, because LoginRootFragment has no first screen of
            // its own.
            if (locked) Navigation.setActiveFlow(FlowTag.LOGIN, PinFragment()) else Navigation.setActiveFlow(FlowTag.HOME)
            // Only here, so turning the device does not count as a new session.
            viewModel.onSessionStarted()
        }

        // Returning true lets the bar mark the tapped item; an id missing from barItems changes no
        // flow.
        bottomNavigation.setOnItemSelectedListener { item ->
            barItems.entries.find { it.value == item.itemId }?.let { Navigation.setActiveFlow(it.key) }
            true
        }

        socketsHolder.setup()
        // Each connectivity change goes to the sockets first, then to the shown screen if it is a
        // BaseFragmentNavigation.
        networkBroadcast.bind { connected ->
            socketsHolder.onNetworkChanged(connected)
            (Navigation.getCurrentFragment() as? BaseFragmentNavigation)?.onNetworkChanged(connected)
        }
        // The lists show the symbols that have a ticker, so every symbol's ticker is subscribed.
        disposables.add(RXCache.onBaseDataReady.subscribe {
            (RXCache.symbols.keys + RXCache.futuresSymbols.keys).forEach(PublicSubscriptionManager::subscribeTicker)
        })
        // Called after the subscription above, so that a ready signal caused by this update
        // reaches it.
        RXCache.updateSymbols()
        // The balances are polled while an account is logged in; a new login starts afresh.
        viewModel.restoreLogin()
        // The observer also receives the value restoreLogin has just set, so a stored session
        // starts polling at launch.
        RXCache.isLoggedIn.observe(this) {
            BalanceScheduler.reset()
            if (it.value) BalanceScheduler.subscribeToBalanceUpdate()
        }

        // Replaces any earlier activity's callback; onDestroy clears it only if it is still this
        // one.
        LanguageHelper.onLanguageChanged = languageChanged
        RemoteConfig.init(this)
        // Posted on every onCreate, recreations included; rateUs checks again when it fires.
        handler.postDelayed(rateUs, RateUsFragment.SHOW_DELAY)
    }

    override fun attachBaseContext(newBase: Context) {
        // Applied before super, so this activity's resources resolve in the chosen language from
        // the start.
        LanguageHelper.changeContextLocale(newBase)
        super.attachBaseContext(newBase)
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so connectivity changes are heard only while the
        // activity is visible. The receiver is not exported, so other apps cannot send it
        // broadcasts.
        ContextCompat.registerReceiver(
            this, networkBroadcast, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        unregisterReceiver(networkBroadcast)
        socketsHolder.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Drops a rating task still pending, so it never runs against a destroyed activity.
        handler.removeCallbacks(rateUs)
        // The identity check leaves alone a callback that a newer MainActivity has already set.
        if (LanguageHelper.onLanguageChanged === languageChanged) LanguageHelper.onLanguageChanged = null
        disposables.clear()
        networkBroadcast.unbind()
        socketsHolder.onDestroy()
        Navigation.detach(this)
        super.onDestroy()
    }

    @Deprecated("Back is routed to Navigation")
    override fun onBackPressed() {
        // The default handling is never reached, so Navigation alone decides what back does.
        Navigation.goBack()
    }

    override fun activeFlowChanged(flow: FlowTag) {
        // Checking an item in code does not fire the item-selected listener, so this does not loop
        // back into Navigation.
        barItems[flow]?.let { bottomNavigation.menu.findItem(it).isChecked = true }
        // The first switch to any other flow ends the lock; for example, the PIN screen moving on
        // to HOME brings the bar back.
        if (locked && flow != FlowTag.LOGIN) {
            locked = false
            bottomNavigation.isVisible = true
        }
    }

    override fun onFeatureFlagsIsUpdated() {
        (Navigation.getCurrentFragment() as? BaseFragmentNavigation)?.onFeatureFlagsIsUpdated()
    }

    fun setBottomNavigationVisibility(visible: Boolean) {
        // Screens reach this through BaseFragmentNavigation. A later activeFlowChanged that ends
        // the lock shows the bar regardless.
        bottomNavigation.isVisible = visible
    }
}
