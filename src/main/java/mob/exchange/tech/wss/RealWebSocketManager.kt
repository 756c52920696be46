/*
 * Controls the lifetime of a socket client and its subscription buffer. close shuts both at once,
 * and closeWithTimer does the same after a 30-second delay. restore cancels any pending close,
 * reopens both and replays the active subscriptions into the buffer. The key pair given at
 * construction is used for one login, on the first restore that finds no active "login"
 * subscription, and is then cleared.
 */
package mob.exchange.tech.wss

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import mob.exchange.tech.wss.client.SocketClient
import mob.exchange.tech.wss.subscriptions.Subscription
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer
import mob.exchange.tech.wss.subscriptions.manager.SubscriptionManager

class RealWebSocketManager<T : Subscription>(
    private val client: SocketClient,
    private val buffer: SubscriptionBuffer<T>,
    private val subscriptionManager: SubscriptionManager<T>,
    private var publicKey: String,
    private var privateKey: String
) : WebSocketManager {

    private var timer: Timer? = null

    override fun closeWithTimer() {
        timer?.cancel()
        timer = Timer().apply {
            // Calling again cancels the earlier timer, so only the latest delay applies.
            schedule(LogoutTask(), 30000)
        }
    }

    override fun close() {
        timer?.cancel()
        timer = null

        client.close()
        buffer.close()
    }

    override fun restore() {
        timer?.cancel()
        timer = null

        client.restore()
        buffer.restore()

        // The snapshot is taken before login, so whatever login does to the manager does not
        // change the list replayed below.
        val subscriptions = ArrayList(subscriptionManager.getActiveSubscriptions())

        loginFirstTime(subscriptions)

        subscriptions.forEach(buffer::consumeSubscription)
    }

    private fun loginFirstTime(activeSubscriptions: ArrayList<T>) {
        if (publicKey.isNotEmpty() && privateKey.isNotEmpty()) {
            if (activeSubscriptions.find { it.method == "login" } == null) {
                subscriptionManager.login(publicKey, privateKey)

                // With the keys cleared, later restores skip this login.
                publicKey = ""
                privateKey = ""
            }
        }
    }

    /**
     * Runs on the Timer's own thread, not on the thread that called closeWithTimer.
     */
    inner class LogoutTask : TimerTask() {
        override fun run() {
            client.close()
            buffer.close()
        }
    }
}
