/*
 * Base for Robolectric tests that talk to the ExchangeServer. Each test gets a fresh server, and
 * waitFor polls a condition while the main looper and the background threads both advance.
 */
package mob.exchange.tech.conn

import android.os.Looper.getMainLooper
import exchange.stub.ExchangeServer
import java.time.Duration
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
        // Koin is stopped first, so the next test's app can start it again.
        stopKoin()
        server.shutdown()
        System.clearProperty("exchange.server")
    }

    /**
     * Runs the main looper until [condition] holds, while the network and Rx threads work; its
     * clock moves on with the time waited, so that delayed posts and layout passes run.
     */
    protected fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 20 ms and runs whatever is due, then sleeps 20 ms
            // for the other threads, so the default 10 s allows about 250 rounds.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
