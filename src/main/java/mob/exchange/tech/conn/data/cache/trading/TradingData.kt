package mob.exchange.tech.conn.data.cache.trading

import io.reactivex.disposables.Disposable
import mob.exchange.tech.wss.dispatcher.TradingMessageDispatcher

/**
 * The account data of the trading stream.
 */
object TradingData {

    val marginAccountsData = AccountsData()
    val futuresAccountsData = AccountsData()

    private var channels: Disposable? = null

    /**
     * Feeds the accounts from the dispatcher's channels (snapshots of `margin_accounts` and
     * `futures_accounts`); the login reply is read through SocketLoginListener.
     */
    fun linkWithWebSocket(dispatcher: TradingMessageDispatcher) {
        channels?.dispose()
        channels = dispatcher.responseChannels.subscribe { response ->
            val snapshot = response.snapshot ?: return@subscribe
            when (response.ch) {
                "margin_accounts" -> marginAccountsData.handleSnapshot(snapshot)
                "futures_accounts" -> futuresAccountsData.handleSnapshot(snapshot)
            }
        }
    }
}
