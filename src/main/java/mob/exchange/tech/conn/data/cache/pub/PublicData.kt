package mob.exchange.tech.conn.data.cache.pub

import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.wss.dispatcher.PublicMessageDispatcher
import mob.exchange.tech.wss.subscriptions.params.TickerChannel
import mob.exchange.tech.wss.subscriptions.params.TradesChannel

/**
 * The market data of the public stream.
 */
object PublicData {

    val tickerProvider = TickerProvider()
    val tradesProvider = TradesProvider()

    private val disposable = CompositeDisposable()

    /**
     * Feeds the providers from [dispatcher]; a new link replaces the previous one.
     */
    fun linkWithWebSocket(dispatcher: PublicMessageDispatcher) {
        disposable.clear()
        disposable.add(dispatcher.channelMessages(TickerChannel().getChannel()).subscribe { response ->
            response.data?.let { tickerProvider.handleTickers(it) }
        })
        disposable.add(dispatcher.channelMessages(TradesChannel().getChannel()).subscribe { response ->
            response.snapshot?.let { tradesProvider.handleTrades(it, isSnapshot = true) }
            response.update?.let { tradesProvider.handleTrades(it, isSnapshot = false) }
        })
    }
}
