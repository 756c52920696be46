/*
 * Everything runs on the test thread. setup creates and shows MainActivity, and waitFor pumps the
 * main looper until RXCache and the ticker provider are filled. After that, the printing and
 * drawing only read what those hold at that moment.
 */
package mob.exchange.tech.conn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the exchange stand-in, launches the app under Robolectric
 * against it, prints the market data it loaded and the texts of the visible views, and writes a
 * screenshot to target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : StandInTest() {

    @Test
    fun start() {
        println("Exchange stand-in at ${server.url}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the market data") { RXCache.baseDataIsReady() && PublicData.tickerProvider.tickersSnapshot.isNotEmpty() }
        // Half a second more, followed by one idle, lets late responses and the posts they cause
        // reach the screen before it is read.
        Thread.sleep(500)
        shadowOf(getMainLooper()).idle()

        val tickers = PublicData.tickerProvider.tickersSnapshot
        println("== Symbols loaded ==")
        (RXCache.symbols.values + RXCache.futuresSymbols.values).sortedBy { it.id }.forEach {
            // A symbol with no ticker prints "last null", because the string template writes out
            // the null.
            println("${it.id}  ${it.baseCurrencyName}/${it.quoteCurrencyName}  last ${tickers[it.id]?.last}")
        }
        println("== Currencies loaded: ${RXCache.currencies.keys.sorted().joinToString()} ==")

        val root = controller.get().window.decorView
        println("== Screen of ${controller.get().javaClass.simpleName} ==")
        visibleTexts(root).forEach { println(it) }

        // root.width and root.height are 0 before layout, and createBitmap throws on 0, so the
        // activity must have been laid out by now.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG ignores the quality value of 100; the relative target directory must already exist,
        // or outputStream throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * The views are walked depth first in child order: a hidden view hides its whole subtree, and
     * blank texts are skipped.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
