package mob.exchange.tech.conn.data.cache.trading

import mob.exchange.tech.wss.dispatcher.TradingMessageDispatcher

/**
 * The account data of the trading stream.
 */
object TradingData {

    /**
     * The private channels (accounts, orders) are linked here as they join the build; the login
     * reply is read through SocketLoginListener.
     */
    fun linkWithWebSocket(dispatcher: TradingMessageDispatcher) = Unit
}
