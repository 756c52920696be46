/*
 * launch builds MainActivity and waits until the ticker snapshot holds every server symbol, so
 * subclasses start with market data in place. The helpers serve subclasses in several ways. They
 * log in through ILoginInteractor, find resumed fragments at any depth, and tap views and let the
 * main thread settle. They also read or find rows of a market list by a title that joins the
 * markets_curr and tvTabBaseCurrency texts.
 */
package mob.exchange.tech.conn.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.cache.pub.PublicData
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import org.junit.Before
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric

/**
 * A test that drives MainActivity against the stand-in, once its market data has arrived.
 */
abstract class UiTest : StandInTest() {

    protected lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val symbols = server.exchange.symbols().keys
        waitFor("the tickers") { PublicData.tickerProvider.tickersSnapshot.keys.containsAll(symbols) }
    }

    /**
     * logIn registers, confirms and logs in with this address and a fixed password.
     */
    protected val email = "trader@example.com"

    /** Opens an account and logs the app in with it, as the log-in screen does. */
    protected fun logIn() {
        server.accounts.register(email, "password-1")
        // The account is confirmed with the last token the server issued for this address before
        // the login call.
        server.accounts.confirm(server.accounts.lastToken(email)!!)
        val result = AtomicReference<Any>()
        // login is a suspend call, so it runs under runBlocking on its own thread, which leaves
        // this thread free for waitFor. The AtomicReference carries the result across threads, and
        // any non-null result ends the wait. If the call throws, the reference stays null.
        Thread { result.set(runBlocking { KoinContextHandler.get().get<ILoginInteractor>().login(email, "password-1") }) }.start()
        waitFor("the log-in") { result.get() != null }
    }

    /** The resumed fragments of type [T], at any depth. */
    protected inline fun <reified T : Fragment> resumed(): List<T> = all(activity.supportFragmentManager)
        .filterIsInstance<T>().filter { it.isResumed && !it.isHidden && it.parentFragment?.isHidden != true }

    /**
     * Depth-first: each fragment is listed before the fragments of its own child manager.
     */
    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    protected fun tap(id: Int, root: View = activity.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The condition holds at once, so this only gives waitFor one turn for queued main-thread
     * work.
     */
    protected fun idle() = waitFor("the main thread") { true }

    /** The rows of the list [listId] in [root] as "<pair title>". */
    protected fun rows(root: View, listId: Int): List<String> {
        val list = root.findViewById<RecyclerView>(listId)
        // The list is measured and laid out by hand at 480 by 4000 pixels so that the RecyclerView
        // binds its rows. Only rows that fit in that height become children and are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.markets_curr).text.toString() + it.findViewById<TextView>(R.id.tvTabBaseCurrency).text
        }
    }

    protected fun rowView(root: View, listId: Int, title: String): View {
        val list = root.findViewById<RecyclerView>(listId)
        // Unlike rows, this does not lay the list out, so it sees only children from an earlier
        // layout. first throws NoSuchElementException if no row has the title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first {
            it.findViewById<TextView>(R.id.markets_curr).text.toString() + it.findViewById<TextView>(R.id.tvTabBaseCurrency).text == title
        }
    }
}
