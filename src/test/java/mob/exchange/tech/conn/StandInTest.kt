package mob.exchange.tech.conn

import android.os.Looper.getMainLooper
import exchange.stub.ExchangeServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * A test of the app against the exchange stand-in: the server runs for each test and the app's
 * URLs point at it.
 */
abstract class StandInTest {

    protected lateinit var server: ExchangeServer

    @Before
    fun startServer() {
        server = ExchangeServer().start()
        System.setProperty("exchange.server", server.url)
    }

    @After
    fun stopServer() {
        stopKoin()
        server.shutdown()
        System.clearProperty("exchange.server")
    }

    /**
     * Runs the main looper until [condition] holds, while the network and Rx threads work.
     */
    protected fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
