package mob.exchange.tech.conn.data.network.sockets.datasource.trading

import java.util.concurrent.CopyOnWriteArraySet
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer
import mob.exchange.tech.wss.subscriptions.manager.SubscriptionManager

/**
 * The requests of the trading stream. The active ones are kept, so that a restored connection
 * sends them again.
 */
object TradingSubscriptionManager : SubscriptionManager<TradingSubscription> {

    private val activeSubscriptions = CopyOnWriteArraySet<TradingSubscription>()
    private var buffer: SubscriptionBuffer<TradingSubscription>? = null

    override fun getActiveSubscriptions(): Set<TradingSubscription> = activeSubscriptions

    override fun setBuffer(buffer: SubscriptionBuffer<TradingSubscription>) {
        this.buffer = buffer
    }

    override fun update(subscription: TradingSubscription) {
        activeSubscriptions.add(subscription)
        buffer?.consumeSubscription(subscription)
    }
}
