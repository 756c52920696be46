/*
 * A subscribe or unsubscribe request on one public channel for exactly one symbol, sent as a
 * one-item "symbols" list. Equality ignores params and uses method, channel name and symbol. This
 * lets a set drop duplicates and lets an unsubscribe rebuild the subscribe it matches.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource.public_

import mob.exchange.tech.wss.subscriptions.Subscription
import mob.exchange.tech.wss.subscriptions.params.Channel

/**
 * A subscribe or unsubscribe request for one symbol on a public channel. Two requests are equal
 * when method, channel name and symbol are.
 */
class PublicSubscription(method: String, channel: Channel, val symbol: String) :
    Subscription(method, channel, mapOf("symbols" to listOf(symbol))) {

    /**
     * The key is rebuilt on every call. A null channel puts null in the key's second place.
     */
    private val key get() = listOf(method, channel?.getChannel(), symbol)

    override fun equals(other: Any?) = other is PublicSubscription && other.key == key

    override fun hashCode() = key.hashCode()

    /**
     * These method names are compared against Subscription.method by the manager.
     */
    companion object {
        const val SUBSCRIBE = "subscribe"
        const val UNSUBSCRIBE = "unsubscribe"
    }
}
