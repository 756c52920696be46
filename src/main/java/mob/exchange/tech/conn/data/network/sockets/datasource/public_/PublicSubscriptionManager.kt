/*
 * Keeps the public market-data subscriptions and forwards each request to the buffer given by
 * setBuffer. The helper methods build one PublicSubscription per channel and symbol and pass it to
 * update. update keeps the active set current, and that set is what getActiveSubscriptions exposes
 * for subscribing again. If update runs before setBuffer, the set still changes but nothing is
 * sent.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource.public_

import java.util.concurrent.CopyOnWriteArraySet
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscription.Companion.SUBSCRIBE
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscription.Companion.UNSUBSCRIBE
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer
import mob.exchange.tech.wss.subscriptions.manager.SubscriptionManager
import mob.exchange.tech.wss.subscriptions.params.CandlesChannel
import mob.exchange.tech.wss.subscriptions.params.Channel
import mob.exchange.tech.wss.subscriptions.params.OrderbookChannel
import mob.exchange.tech.wss.subscriptions.params.TickerChannel
import mob.exchange.tech.wss.subscriptions.params.TradesChannel

/**
 * The public market-data subscriptions. The active ones are kept, so that a restored connection
 * subscribes them again.
 */
object PublicSubscriptionManager : SubscriptionManager<PublicSubscription> {

    /**
     * The set can be read safely while another thread changes it. Equal subscriptions collapse
     * into one entry, so subscribing twice stores one.
     */
    private val activeSubscriptions = CopyOnWriteArraySet<PublicSubscription>()
    /**
     * Null until setBuffer; shared by every caller of this singleton.
     */
    private var buffer: SubscriptionBuffer<PublicSubscription>? = null

    /**
     * Returns the live set, not a snapshot, so readers see later changes.
     */
    override fun getActiveSubscriptions(): Set<PublicSubscription> = activeSubscriptions

    override fun setBuffer(buffer: SubscriptionBuffer<PublicSubscription>) {
        this.buffer = buffer
    }

    /**
     * Sends the request. A subscribe joins the active set; an unsubscribe takes its subscribe out.
     */
    override fun update(subscription: PublicSubscription) {
        // An unsubscribe carries method UNSUBSCRIBE, so a SUBSCRIBE copy with the same channel and
        // symbol is built to match the stored entry. Example: unsubscribeTicker("BTCUSD") removes
        // subscribe/ticker/BTCUSD. The !! throws if the channel is null, which the helpers below
        // never pass.
        if (subscription.method == SUBSCRIBE) activeSubscriptions.add(subscription)
        else activeSubscriptions.remove(PublicSubscription(SUBSCRIBE, subscription.channel!!, subscription.symbol))
        // The set is updated first, even when the buffer is null and nothing is sent.
        buffer?.consumeSubscription(subscription)
    }

    fun subscribeTicker(symbol: String) = subscribe(TickerChannel(), symbol)

    fun unsubscribeTicker(symbol: String) = unsubscribe(TickerChannel(), symbol)

    fun subscribeOrderbook(symbol: String) = subscribe(OrderbookChannel(), symbol)

    fun unsubscribeOrderbook(symbol: String) = unsubscribe(OrderbookChannel(), symbol)

    fun subscribeTrades(symbol: String) = subscribe(TradesChannel(), symbol)

    fun unsubscribeTrades(symbol: String) = unsubscribe(TradesChannel(), symbol)

    /**
     * The period is passed to CandlesChannel.
     */
    fun subscribeCandles(symbol: String, period: String) = subscribe(CandlesChannel(period), symbol)

    fun unsubscribeCandles(symbol: String, period: String) = unsubscribe(CandlesChannel(period), symbol)

    /**
     * Each call builds a new subscription; equality makes repeats collapse in the active set.
     */
    private fun subscribe(channel: Channel, symbol: String) = update(PublicSubscription(SUBSCRIBE, channel, symbol))

    /**
     * Unsubscribe for a pair never subscribed leaves the set unchanged but still sends the
     * request.
     */
    private fun unsubscribe(channel: Channel, symbol: String) = update(PublicSubscription(UNSUBSCRIBE, channel, symbol))
}
