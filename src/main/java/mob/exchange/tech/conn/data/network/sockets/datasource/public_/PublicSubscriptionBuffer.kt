/*
 * A buffer for the public stream that never holds anything. Every request is typed PUBLIC, storing
 * does nothing, the buffered list is always empty, and no response counts as a login.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource.public_

import mob.exchange.tech.wss.response.SocketResponse
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer

/**
 * The public stream has no login: every request goes out at once, with its channel.
 */
class PublicSubscriptionBuffer(initReconnectionCount: Int) : SubscriptionBuffer<PublicSubscription>(initReconnectionCount) {

    override fun getBufferType(subscription: PublicSubscription) = SubscriptionBufferType.PUBLIC

    /**
     * Nothing is stored, so nothing here can be replayed later.
     */
    override fun putSubscriptionToBuffer(subscription: PublicSubscription) = Unit

    override fun getAllBufferedSubscriptions(): List<PublicSubscription> = emptyList()

    override fun clearBuffer() = Unit

    /**
     * The public stream has no login answer to wait for.
     */
    override fun isLoginResponse(response: SocketResponse) = false
}
