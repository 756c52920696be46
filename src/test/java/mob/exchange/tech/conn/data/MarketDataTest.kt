/*
 * Checks, under Robolectric against the test server, that starting MainActivity fills RXCache with
 * symbols, futures symbols and currencies, and that the ticker snapshot follows the server's
 * prices. Each test first empties the caches. startApp then launches the activity and waits for
 * three things: the base data is ready, there is exactly one ticker subscription per server
 * symbol, and every symbol has a ticker. A trade is made by placing an order at the server's
 * current best price. A dropped socket is brought back by faking a loss and return of connectivity
 * through the shadowed ConnectivityManager.
 */
package mob.exchange.tech.conn.data

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.math.BigDecimal
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MarketDataTest : StandInTest() {

    /**
     * This is a getter, so each use reads tickersSnapshot from the provider again.
     */
    private val tickers get() = PublicData.tickerProvider.tickersSnapshot

    @Before
    fun forgetEarlierData() {
        // RXCache's maps outlive a single test, so they are emptied here. Otherwise the readiness
        // check in startApp and the key assertions could pass on an earlier test's data.
        RXCache.symbols.clear()
        RXCache.futuresSymbols.clear()
        RXCache.currencies.clear()
    }

    private fun startApp() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val symbols = server.exchange.symbols().keys
        waitFor("the symbols, currencies and tickers") {
            // The subscriptions must equal the symbol set exactly, so no test starts with only
            // part of them in place. The ticker keys only need to contain the symbols.
            RXCache.baseDataIsReady() && server.publicSubscriptions("ticker") == symbols && tickers.keys.containsAll(symbols)
        }
    }

    @Test
    fun theAppLoadsSymbolsAndCurrenciesAndReceivesLiveTickers() {
        startApp()

        val symbols = server.exchange.symbols().keys
        // Symbols ending in _PERP are expected in futuresSymbols and all others in symbols, so the
        // two maps split the server's set with no overlap.
        assertEquals(symbols.filter { it.endsWith("_PERP") }.toSet(), RXCache.futuresSymbols.keys)
        assertEquals(symbols.filterNot { it.endsWith("_PERP") }.toSet(), RXCache.symbols.keys)
        assertEquals(server.exchange.currencies().keys, RXCache.currencies.keys)
        assertEquals("USDT", RXCache.getSymbol("BTCUSDT")?.quoteCurrencyName)
        waitFor("the stand-in's tickers") {
            // The server holds BigDecimal prices and the app holds Double, so the server's last
            // price is converted before the comparison.
            symbols.all { server.exchange.ticker(it).last?.toDouble() == tickers[it]?.last }
        }
    }

    @Test
    fun aTradeInTheBookMovesTheTicker() {
        startApp()
        val bestAsk = server.exchange.ticker("ETHUSDT").ask!!

        // A buy of 0.01 at the best ask should match the resting sell at that price, so that ask
        // becomes the last price.
        server.exchange.placeOrder("ETHUSDT", "buy", BigDecimal("0.01"), bestAsk)

        waitFor("the trade's price as last") { tickers["ETHUSDT"]?.last == bestAsk.toDouble() }
        // The ask is read from the server again after the trade, because the fill may have moved
        // it.
        assertEquals(server.exchange.ticker("ETHUSDT").ask?.toDouble(), tickers.getValue("ETHUSDT").ask)
    }

    @Test
    fun aDroppedSocketIsRestoredWithItsSubscriptionsWhenTheNetworkComesBack() {
        startApp()
        val symbols = server.exchange.symbols().keys
        // After the drop, the wait lasts until the server counts no ticker subscription, so the
        // later check sees only subscriptions made anew.
        server.dropWebSockets()
        waitFor("the dropped subscriptions") { server.publicSubscriptions("ticker").isEmpty() }

        // Offline is sent first, then online, so the app sees the network come back.
        connectivityChanged(connected = false)
        connectivityChanged(connected = true)

        waitFor("the subscriptions back") { server.publicSubscriptions("ticker") == symbols }
        val bestBid = server.exchange.ticker("BTCUSDT").bid!!
        // A sell at the best bid trades there. That price arriving as the last price shows that
        // tickers flow over the restored socket.
        server.exchange.placeOrder("BTCUSDT", "sell", BigDecimal("0.001"), bestBid)
        waitFor("a ticker over the new socket") { tickers["BTCUSDT"]?.last == bestBid.toDouble() }
    }

    /**
     * Capabilities with no transport stand for offline, and a Wi-Fi transport for online. They are
     * set on the shadowed manager's active network, and then CONNECTIVITY_ACTION is broadcast so
     * receivers registered for it run.
     */
    private fun connectivityChanged(connected: Boolean) {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The condition holds at once, so this call only gives waitFor one turn for the broadcast
        // to be handled before the next step.
        waitFor("the broadcast") { true }
    }
}
