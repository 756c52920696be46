/*
 * Assembles the socket stack in order: the client first, then the buffer given the client and the
 * dispatcher, then the manager given the buffer.
 */
package mob.exchange.tech.wss

import mob.exchange.tech.wss.client.SocketClient
import mob.exchange.tech.wss.dispatcher.MessageDispatcher
import mob.exchange.tech.wss.subscriptions.Subscription
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer
import mob.exchange.tech.wss.subscriptions.manager.SubscriptionManager

/**
 * Joins a client for [url], the buffer that orders its requests, the dispatcher of its messages
 * and the manager of its subscriptions. The API key pair is used for a login on [restore][WebSocketManager.restore].
 */
class WebSocketManagerBuilder<T : Subscription>(
    private val url: String,
    private val messageDispatcher: MessageDispatcher,
    private val subscriptionManager: SubscriptionManager<T>,
    private val subscriptionBuffer: SubscriptionBuffer<T>,
    private val accessToken: String,
    private val accessSecret: String
) {

    fun build(): WebSocketManager {
        // The client connects as soon as it is created, so every build opens a new connection.
        val client = SocketClient(url)
        subscriptionBuffer.setClient(client)
        subscriptionBuffer.setDispatcher(messageDispatcher)
        // By this point the buffer already holds its client and dispatcher when the manager
        // receives it.
        subscriptionManager.setBuffer(subscriptionBuffer)
        // The same client and buffer go to the returned manager, together with the key pair.
        return RealWebSocketManager(client, subscriptionBuffer, subscriptionManager, accessToken, accessSecret)
    }
}
