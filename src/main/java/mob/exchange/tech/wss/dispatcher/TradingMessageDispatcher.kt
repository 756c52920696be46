package mob.exchange.tech.wss.dispatcher

import com.google.gson.Gson
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import mob.exchange.tech.wss.response.SocketResponse

/**
 * Parses the trading stream's messages; login replies go to [responseLogin].
 */
class TradingMessageDispatcher : MessageDispatcher {

    private val gson = Gson()
    private val loginRelay = PublishRelay.create<SocketResponse>()

    val responseLogin: Observable<SocketResponse>
        get() = loginRelay

    override fun onNewMessage(message: String) {
        val response = gson.fromJson(message, SocketResponse::class.java) ?: return
        if (response.method == SocketResponse.LOGIN) loginRelay.accept(response)
    }
}
