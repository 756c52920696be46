/*
 * Builds and owns the public and trading WebSocket connections, links each one's message
 * dispatcher to its data cache, and links the trading login responses to the login listener. setup
 * must run before the lifecycle and network callbacks have any effect, because they act only on
 * sockets that already exist. onStop closes both sockets with a timer. onDestroy releases the
 * login subscription and closes them at once, and connectivity changes close or restore both
 * sockets.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource

import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.ServerAddress
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscriptionBuffer
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscriptionManager
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionBuffer
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.wss.WebSocketManager
import mob.exchange.tech.wss.WebSocketManagerBuilder
import mob.exchange.tech.wss.dispatcher.PublicMessageDispatcher
import mob.exchange.tech.wss.dispatcher.TradingMessageDispatcher
import org.koin.core.KoinComponent
import org.koin.core.get

class SocketsHolder : NetworkListener, KoinComponent {

    private var socketMargin: WebSocketManager? = null
    private var socketPublic: WebSocketManager? = null

    /**
     * Resolved through Koin when the holder is created, so a SocketLoginListener definition must
     * already be registered by then.
     */
    private val socketLoginListener: SocketLoginListener = get()

    fun setup() {
        setupPublicSocket()
        setupTradingSocket()
    }

    fun onStop() {
        socketMargin?.closeWithTimer()
        socketPublic?.closeWithTimer()
    }

    fun onDestroy() {
        socketLoginListener.onDestroy()
        socketMargin?.close()
        socketPublic?.close()
    }

    private fun setupPublicSocket() {
        val publicMessageDispatcher = PublicMessageDispatcher()
        // The public endpoint is held in socketPublic; the trading endpoint below goes into
        // socketMargin.
        socketPublic = WebSocketManagerBuilder(
            url = ServerAddress.of("wss://api.exchange.example/api/3/ws/public"),
            messageDispatcher = publicMessageDispatcher,
            subscriptionManager = PublicSubscriptionManager,
            subscriptionBuffer = PublicSubscriptionBuffer(0xA),
            accessToken = Settings.publicKey(),
            accessSecret = Settings.privateKey()
        ).build()
        // The cache is linked to the same dispatcher instance that was passed to the builder.
        PublicData.linkWithWebSocket(publicMessageDispatcher)
    }

    private fun setupTradingSocket() {
        val marginMessageDispatcher = TradingMessageDispatcher()
        // Both sockets are built with the same key pair read from Settings.
        socketMargin = WebSocketManagerBuilder(
            url = ServerAddress.of("wss://api.exchange.example/api/3/ws/trading"),
            messageDispatcher = marginMessageDispatcher,
            subscriptionManager = TradingSubscriptionManager,
            subscriptionBuffer = TradingSubscriptionBuffer(0xA),
            accessToken = Settings.publicKey(),
            accessSecret = Settings.privateKey()
        ).build()
        TradingData.linkWithWebSocket(marginMessageDispatcher)
        // Login results reach loginResult only through this subscription, and onDestroy clears it.
        socketLoginListener.linkWithMarginLogin(marginMessageDispatcher.responseLogin)
    }

    /**
     * Losing connectivity closes both sockets outright instead of using the stop timer, and
     * regaining it restores them. Before setup both branches do nothing.
     */
    override fun onNetworkChanged(connected: Boolean) {
        if (connected) {
            socketPublic?.restore()
            socketMargin?.restore()
        } else {
            socketPublic?.close()
            socketMargin?.close()
        }
    }
}
