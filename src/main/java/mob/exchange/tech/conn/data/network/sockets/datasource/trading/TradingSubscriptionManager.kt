/*
 * Keeps the trading-stream requests that must survive a reconnect and forwards every request to
 * the buffer given by setBuffer. update both records and sends, while request only sends.
 * TradingSubscription uses identity equality, so each call to update adds a new entry to the set.
 * Call login before other requests if they depend on it.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource.trading

import java.util.concurrent.CopyOnWriteArraySet
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer
import mob.exchange.tech.wss.subscriptions.manager.SubscriptionManager

/**
 * The requests of the trading stream. The active ones are kept, so that a restored connection
 * sends them again.
 */
object TradingSubscriptionManager : SubscriptionManager<TradingSubscription> {

    /**
     * A thread-safe set that is read for resending after a reconnect. Entries are never removed
     * except earlier logins.
     */
    private val activeSubscriptions = CopyOnWriteArraySet<TradingSubscription>()
    /**
     * Null until setBuffer; while it is null, update only records the request.
     */
    private var buffer: SubscriptionBuffer<TradingSubscription>? = null

    /**
     * Returns the live set, not a copy.
     */
    override fun getActiveSubscriptions(): Set<TradingSubscription> = activeSubscriptions

    override fun setBuffer(buffer: SubscriptionBuffer<TradingSubscription>) {
        this.buffer = buffer
    }

    override fun update(subscription: TradingSubscription) {
        // Each call adds a new entry, because requests are compared by identity. Calling
        // subscribeToAccounts twice stores two requests.
        activeSubscriptions.add(subscription)
        buffer?.consumeSubscription(subscription)
    }

    /**
     * Asks for snapshots of the margin and futures accounts (TradingData) under the request [id].
     */
    fun subscribeToAccounts(id: String) = update(TradingSubscription(ACCOUNTS_SUBSCRIBE, mapOf("id" to id)))

    /**
     * Logs the stream in with the account's API key pair. The login stays active in place of an
     * earlier one, so a restored connection logs in again.
     */
    override fun login(publicKey: String, privateKey: String) {
        // Earlier logins are dropped first, so the set holds at most one login, the latest key
        // pair.
        activeSubscriptions.removeIf { it.method == TradingSubscription.LOGIN }
        // The key pair goes out as BASIC login params.
        update(TradingSubscription(TradingSubscription.LOGIN, mapOf("type" to "BASIC", "api_key" to publicKey, "secret_key" to privateKey)))
    }

    /**
     * Sends a one-off request (an order, a cancel), which a restored connection does not repeat.
     */
    fun request(subscription: TradingSubscription) {
        // Nothing is added to the active set here.
        buffer?.consumeSubscription(subscription)
    }
    /**
     * The method name of the accounts snapshot request.
     */
    private const val ACCOUNTS_SUBSCRIBE = "accounts_subscribe"
}
