/*
 * The buffer for the trading stream. It classifies each request by method as LOGIN, LOGOUT or
 * PRIVATE. Stored requests are kept in arrival order in a thread-safe list. It recognises the
 * login answer by the response's method.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource.trading

import java.util.concurrent.CopyOnWriteArrayList
import mob.exchange.tech.wss.response.SocketResponse
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer

/**
 * The trading stream: private requests wait here until the login has succeeded.
 */
class TradingSubscriptionBuffer(initReconnectionCount: Int) : SubscriptionBuffer<TradingSubscription>(initReconnectionCount) {

    /**
     * A thread-safe list that keeps arrival order, so held requests go out in the order they came.
     */
    private val buffered = CopyOnWriteArrayList<TradingSubscription>()

    /**
     * Any method other than login or logout counts as private.
     */
    override fun getBufferType(subscription: TradingSubscription) = when (subscription.method) {
        TradingSubscription.LOGIN -> SubscriptionBufferType.LOGIN
        TradingSubscription.LOGOUT -> SubscriptionBufferType.LOGOUT
        else -> SubscriptionBufferType.PRIVATE
    }

    override fun putSubscriptionToBuffer(subscription: TradingSubscription) {
        buffered.add(subscription)
    }

    /**
     * Returns a copy, so callers can iterate while the buffer is cleared or added to.
     */
    override fun getAllBufferedSubscriptions(): List<TradingSubscription> = ArrayList(buffered)

    override fun clearBuffer() = buffered.clear()

    /**
     * Only a response whose method equals SocketResponse.LOGIN counts as the login answer.
     */
    override fun isLoginResponse(response: SocketResponse) = response.method == SocketResponse.LOGIN
}
