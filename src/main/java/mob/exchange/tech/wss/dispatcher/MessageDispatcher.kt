/*
 * Gets each raw text message of a connection, one call per frame.
 */
package mob.exchange.tech.wss.dispatcher

/**
 * Receives every message of a connection that is not a login reply held back by the buffer.
 */
interface MessageDispatcher {
    fun onNewMessage(message: String)
}
