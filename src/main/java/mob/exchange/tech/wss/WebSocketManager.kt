/*
 * Controls one socket's lifetime from the app: a delayed close, an immediate close and a full
 * reconnect.
 */
package mob.exchange.tech.wss

/**
 * One WebSocket connection with its subscriptions, as the app drives it through its lifecycle.
 */
interface WebSocketManager {

    /** Closes the connection after a delay unless [restore] or [close] comes first. */
    fun closeWithTimer()

    fun close()

    /** Reconnects and sends the login and the active subscriptions again. */
    fun restore()
}
