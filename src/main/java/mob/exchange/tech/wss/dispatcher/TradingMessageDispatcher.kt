/*
 * Sorts each trading-stream message onto one of three relays, so subscribers see login replies,
 * channel data and everything else separately.
 */
package mob.exchange.tech.wss.dispatcher

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import mob.exchange.tech.wss.response.SocketResponse

/**
 * Parses the trading stream's messages; login replies go to [responseLogin], the data of its
 * channels to [responseChannels].
 */
class TradingMessageDispatcher : MessageDispatcher {

    private val gson = Gson()
    private val loginRelay = PublishRelay.create<SocketResponse>()
    private val channelRelay = PublishRelay.create<SocketResponse>()
    /**
     * Holds the raw JsonObject rather than a SocketResponse, so any field of the message can be
     * read.
     */
    private val messageRelay = PublishRelay.create<JsonObject>()

    val responseLogin: Observable<SocketResponse>
        get() = loginRelay

    val responseChannels: Observable<SocketResponse>
        get() = channelRelay

    /**
     * Every other message, as JSON: replies to requests and the notifications of the account's
     * orders and balances.
     */
    val messages: Observable<JsonObject>
        get() = messageRelay

    override fun onNewMessage(message: String) {
        val response = gson.fromJson(message, SocketResponse::class.java) ?: return
        // The order of checks matters: a login reply goes to loginRelay even if it carries ch, and
        // only a message with neither is parsed again as a JSON tree. Empty text is skipped, and
        // JSON that is not an object reaches no relay.
        if (response.method == SocketResponse.LOGIN) loginRelay.accept(response)
        else if (response.ch != null) channelRelay.accept(response)
        else JsonParser.parseString(message).takeIf { it.isJsonObject }?.let { messageRelay.accept(it.asJsonObject) }
    }
}
