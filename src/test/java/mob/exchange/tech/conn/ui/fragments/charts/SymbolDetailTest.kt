/*
 * Robolectric tests that open the detail screen of a trading pair and check that its candle chart,
 * indicator lines, order book and trade list match what the test server reports. Each test also
 * places an order on the server and checks that the screen follows the change. openPair pushes a
 * SymbolDetailFragment through Navigation onto one shared MainActivity. The view extensions turn
 * chart data sets and list rows into plain lists, so they compare directly with the server's
 * candles, book and trades. windows and assertClose work out the indicator values from the closes
 * on their own, so the lines are checked against arithmetic rather than against the app's code.
 */
package mob.exchange.tech.conn.ui.fragments.charts

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import exchange.stub.Candle
import java.math.BigDecimal
import kotlin.math.sqrt
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.views.detail.CandlesChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SymbolDetailTest : StandInTest() {

    /**
     * Built by the first openPair call and reused after that. A second openPair in the same test
     * therefore pushes another screen onto the same activity, and the check that indicators are
     * kept depends on that.
     */
    private lateinit var activity: MainActivity

    /** Opens the pair as MarketsRouter does. */
    private fun openPair(symbol: String): View {
        if (!::activity.isInitialized) activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = SymbolDetailFragment().apply { arguments = Bundle().apply { putString("symbol", symbol) } }
        Navigation.goForward(screen)
        // requireView throws until the fragment has created its view, so the wait has to come
        // before it.
        waitFor("the pair's chart") { screen.view?.findViewById<View>(R.id.chartView) != null }
        return screen.requireView()
    }

    private fun View.chart() = findViewById<CandlesChartView>(R.id.chartView)

    /**
     * Each candle entry becomes [open, high, low, close] as floats, so index 3 is the close. The
     * !! throws while the chart has no combined or candle data.
     */
    private fun CandlesChartView.candles() = priceChart.data!!.candleData!!.dataSets[0].values.map { listOf(it.open, it.high, it.low, it.close) }

    /**
     * Line data sets are found by label, for example "MA" or "BB upper". first throws
     * NoSuchElementException if no set carries the label.
     */
    private fun CandlesChartView.line(label: String) = priceChart.data!!.lineData!!.dataSets.first { it.label == label }

    /**
     * Uses the same order and the same Float type as candles(), so the two lists compare with ==.
     */
    private fun Candle.values() = listOf(open, high, low, close).map { it.toFloat() }

    private fun View.indicator(title: String) =
        findViewById<LinearLayout>(R.id.llIndicators).children.first { it.findViewById<CheckBox>(R.id.cbIndicator).text == title }

    /**
     * The length is typed before the checkbox click, so the field already holds it when the
     * indicator is switched on.
     */
    private fun View.turnOn(title: String, length: Int? = null) = indicator(title).run {
        length?.let { findViewById<EditText>(R.id.etIndicatorLength).setText(it.toString()) }
        findViewById<CheckBox>(R.id.cbIndicator).performClick()
    }

    private fun View.pickPeriod(label: String) =
        findViewById<RadioGroup>(R.id.rgPeriods).children.first { (it as RadioButton).text == label }.performClick()

    /**
     * Reads only the row views currently laid out as children, not the whole adapter. Each row is
     * its price and amount text.
     */
    private fun RecyclerView.rows() = children.map { row ->
        listOf(R.id.tvRowPrice, R.id.tvRowAmount).map { row.findViewById<TextView>(it).text.toString() }
    }.toList()

    /**
     * Matches the list's text form: a server quantity of 0.500 becomes "0.5".
     */
    private fun BigDecimal.plain() = stripTrailingZeros().toPlainString()

    /** Averages and population deviations of [n] closes, one per window ending at each candle from the n-th. */
    private fun windows(closes: List<Double>, n: Int) = (n - 1 until closes.size).map { i ->
        val window = closes.subList(i - n + 1, i + 1)
        // Worked case: closes 1, 2, 3 with n = 3 give an average of 2. The squared deviations sum
        // to 2, and 2 / 3 under sqrt is about 0.816. Dividing by n, not n - 1, makes this the
        // population deviation. Five closes with n = 3 give three windows, the first ending at
        // index 2.
        val average = window.average()
        average to sqrt(window.sumOf { (it - average) * (it - average) } / n)
    }

    /**
     * Sizes are compared first because zip alone would drop the extra points of a longer list
     * without failing.
     */
    private fun assertClose(expected: List<Double>, actual: List<Float>) {
        assertEquals(expected.size, actual.size)
        // An absolute tolerance of 0.01 allows for the Float rounding in the chart's entries.
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a.toDouble(), 0.01) }
    }

    @Test
    fun openingAPairShowsItsDailyCandlesLive() {
        val screen = openPair("BTCUSDT")
        val chart = screen.chart()

        // No period is picked, so the screen is expected to open on the D1 candles.
        waitFor("the stand-in's daily candles") { chart.candles() == server.exchange.candles("BTCUSDT", "D1").map { it.values() } }
        assertFalse(activity.findViewById<View>(R.id.bottom_navigation).isVisible)
        assertEquals("BTC/USDT", screen.findViewById<TextView>(R.id.tvSymbolTitle).text.toString())

        val bestAsk = server.exchange.ticker("BTCUSDT").ask!!
        // A buy at the best ask is expected to trade at once, which moves the last candle's close
        // to that price.
        server.exchange.placeOrder("BTCUSDT", "buy", BigDecimal("0.01"), bestAsk)
        waitFor("the trade in the last candle") { chart.candles().last()[3] == bestAsk.toFloat() }
        assertEquals(server.exchange.candles("BTCUSDT", "D1").map { it.values() }, chart.candles())
    }

    @Test
    fun theIndicatorsTurnedOnAreComputedFromThePickedPeriodsCandlesAndKept() {
        // The trade is placed before the screen opens, so the H1 candles already include it.
        server.exchange.placeOrder("BTCUSDT", "buy", BigDecimal("0.01"), server.exchange.ticker("BTCUSDT").ask!!)
        val screen = openPair("BTCUSDT")
        val chart = screen.chart()
        // The period is picked before the indicators are switched on. MA uses length 3, BB uses
        // length 4, and VOL keeps whatever length its field holds.
        screen.pickPeriod("H1")
        screen.turnOn("MA", length = 3)
        screen.turnOn("BB", length = 4)
        screen.turnOn("VOL")

        // Returns false while the candles still differ, so waitFor keeps waiting. Once they match,
        // a wrong indicator makes assertClose throw instead.
        fun matchesStandIn(): Boolean {
            val candles = server.exchange.candles("BTCUSDT", "H1")
            if (chart.candles() != candles.map { it.values() }) return false
            val closes = candles.map { it.close.toDouble() }
            // An MA of length 3 has one point for each candle from the third onward, so there are
            // closes.size - 2 points.
            assertClose(windows(closes, 3).map { it.first }, chart.line("MA").values.map { it.y })
            val bands = windows(closes, 4)
            assertClose(bands.map { it.first }, chart.line("BB").values.map { it.y })
            // The bands lie two deviations from the average. An average of 10 with a deviation of
            // 1.5 gives 13 upper and 7 lower.
            assertClose(bands.map { it.first + 2 * it.second }, chart.line("BB upper").values.map { it.y })
            assertClose(bands.map { it.first - 2 * it.second }, chart.line("BB lower").values.map { it.y })
            // The volume chart is expected to plot each candle's quote volume, one bar per candle.
            assertClose(candles.map { it.volumeQuote.toDouble() }, chart.volumeChart.data!!.dataSets[0].values.map { it.y })
            return true
        }
        waitFor("the hourly candles and their indicators") { matchesStandIn() }
        // line() throws when a label is missing, so this also requires the chart to keep an EMA
        // data set, hidden, while that indicator is off.
        assertTrue(chart.line("MA").isVisible && !chart.line("EMA").isVisible)

        val bestBid = server.exchange.ticker("BTCUSDT").bid!!
        server.exchange.placeOrder("BTCUSDT", "sell", BigDecimal("0.02"), bestBid)
        waitFor("the trade in the chart") { chart.candles().last()[3] == bestBid.toFloat() }
        // Recomputes every indicator from the candles as they are after the sell.
        assertTrue(matchesStandIn())

        val reopened = openPair("BTCUSDT")
        assertTrue(reopened.indicator("MA").findViewById<CheckBox>(R.id.cbIndicator).isChecked)
        assertEquals("3", reopened.indicator("MA").findViewById<EditText>(R.id.etIndicatorLength).text.toString())
        // The reopened screen shows H1 candles without a new pick, so the period was kept along
        // with the indicator.
        waitFor("the kept period") { reopened.chart().candles() == server.exchange.candles("BTCUSDT", "H1").map { it.values() } }
    }

    @Test
    fun theOrderBookPageListsTheBestLevelsAndFollowsTheBook() {
        val screen = openPair("ETHUSDT")
        val bids = screen.findViewById<RecyclerView>(R.id.rvBids)
        val asks = screen.findViewById<RecyclerView>(R.id.rvAsks)
        // Levels are compared in the server's order. Because rows() only sees laid-out rows,
        // equality also needs every level of the book to be on screen.
        fun matchesStandIn() = server.exchange.orderBook("ETHUSDT").let { book ->
            asks.rows() == book.asks.map { listOf(it.price.plain(), it.quantity.plain()) } &&
                bids.rows() == book.bids.map { listOf(it.price.plain(), it.quantity.plain()) }
        }
        waitFor("the stand-in's book") { matchesStandIn() }
        val before = server.exchange.orderBook("ETHUSDT")

        // One cent under the best ask, for example 2000.00 becomes 1999.99. The test expects this
        // sell to rest as the new top ask row with quantity 0.5.
        val inside = before.asks.first().price - BigDecimal("0.01")
        server.exchange.placeOrder("ETHUSDT", "sell", BigDecimal("0.5"), inside)
        waitFor("the new best ask") { asks.rows().first() == listOf(inside.plain(), "0.5") && matchesStandIn() }

        // A buy of the same 0.5 at the same price takes the whole level, so the top ask goes back
        // to the earlier best price.
        server.exchange.placeOrder("ETHUSDT", "buy", BigDecimal("0.5"), inside)
        waitFor("the taken level gone") { asks.rows().first()[0] == before.asks.first().price.plain() && matchesStandIn() }
    }

    @Test
    fun theTimeAndSalesPageListsANewTrade() {
        val screen = openPair("LTCUSDT")
        // Tab index 1 holds the time-and-sales list.
        screen.findViewById<TabLayout>(R.id.tlSymbolDetail).getTabAt(1)!!.select()
        val trades = screen.findViewById<RecyclerView>(R.id.rvTrades)
        // The newest trade is the last in the server's list and the first row on screen.
        waitFor("the stand-in's trades") { trades.rows().firstOrNull() == server.exchange.trades("LTCUSDT").last().let { listOf(it.price.plain(), it.quantity.plain()) } }

        val bestAsk = server.exchange.ticker("LTCUSDT").ask!!
        server.exchange.placeOrder("LTCUSDT", "buy", BigDecimal("1.5"), bestAsk)
        waitFor("the new trade on top") { trades.rows().firstOrNull() == listOf(bestAsk.plain(), "1.5") }
    }
}
