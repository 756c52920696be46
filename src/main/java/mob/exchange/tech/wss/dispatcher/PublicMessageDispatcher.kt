/*
 * Turns public-stream text into SocketResponse objects and publishes the ones that carry a channel
 * on one relay, which subscribers filter by channel name.
 */
package mob.exchange.tech.wss.dispatcher

import com.google.gson.Gson
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import mob.exchange.tech.wss.response.SocketResponse

/**
 * Parses the public stream's messages and hands on those that carry a channel's data.
 */
class PublicMessageDispatcher : MessageDispatcher {

    private val gson = Gson()
    private val channelRelay = PublishRelay.create<SocketResponse>()

    /** Messages of [channel] (its snapshots, updates and data). */
    fun channelMessages(channel: String): Observable<SocketResponse> = channelRelay.filter { it.ch == channel }

    override fun onNewMessage(message: String) {
        // Gson gives null for empty text, and such a message is skipped.
        val response = gson.fromJson(message, SocketResponse::class.java) ?: return
        // Replies to requests carry no ch, so they are dropped here.
        if (response.ch != null) channelRelay.accept(response)
    }
}
