/*
 * Owns one OkHttp WebSocket. It connects on creation, turns each Subscription into a numbered JSON
 * request, and passes every text frame from the current socket to its single message listener.
 * close, restore, connect and send are synchronized on the client, so a request never goes out
 * while the socket is being swapped.
 */
package mob.exchange.tech.wss.client

import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import mob.exchange.tech.wss.subscriptions.Subscription
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

/**
 * The WebSocket connection to [url], opened at once. Requests go out as JSON
 * `{"method", "ch"?, "params", "id"}`; every text frame received goes to the message listener.
 */
class SocketClient(private val url: String) {

    interface MessageListener {
        fun onNewMessage(message: String)
    }

    private val httpClient = OkHttpClient()
    private val gson = Gson()
    /**
     * The counter is shared by all requests of this client and is never reset by restore, so ids
     * keep rising; the first request gets 1.
     */
    private val requestId = AtomicInteger(0)
    private var messageListener: MessageListener? = null
    private var webSocket: WebSocket? = null

    init {
        connect()
    }

    fun setMessageListener(listener: MessageListener) {
        messageListener = listener
    }

    fun sendMessage(subscription: Subscription) {
        send(subscription, withChannel = false)
    }

    fun sendMessageWithChannel(subscription: Subscription) {
        send(subscription, withChannel = true)
    }

    @Synchronized
    fun close() {
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
    }

    /**
     * Opens a new connection in place of the current one.
     */
    @Synchronized
    fun restore() {
        // cancel drops the old socket at once, without a closing handshake, before the new one is
        // assigned.
        webSocket?.cancel()
        connect()
    }

    @Synchronized
    private fun connect() {
        webSocket = httpClient.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Frames from a socket that restore has replaced fail this identity check and are
                // dropped.
                if (webSocket == this@SocketClient.webSocket) messageListener?.onNewMessage(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Timber.tag("SocketClient").d("$url failed: ${t.message}")
            }
        })
    }

    @Synchronized
    private fun send(subscription: Subscription, withChannel: Boolean) {
        val message = linkedMapOf<String, Any?>("method" to subscription.method)
        if (withChannel) subscription.channel?.let { message["ch"] = it.getChannel() }
        message["params"] = subscription.params
        message["id"] = requestId.incrementAndGet()
        // Gson leaves out a null params; after close the socket is null, so the request is
        // silently dropped.
        webSocket?.send(gson.toJson(message))
    }

    private companion object {
        /**
         * 1000 is the WebSocket status code for a normal closure.
         */
        const val NORMAL_CLOSURE = 1000
    }
}
