/*
 * Names the exchange streams a request can concern; getChannel's text is what SocketClient sends
 * as ch.
 */
package mob.exchange.tech.wss.subscriptions.params

/**
 * A stream of the exchange, named as the server knows it.
 */
abstract class Channel {
    abstract fun getChannel(): String
}

class TickerChannel : Channel() {
    override fun getChannel() = "ticker"
}

class OrderbookChannel : Channel() {
    override fun getChannel() = "orderbook"
}

class TradesChannel : Channel() {
    override fun getChannel() = "trades"
}
