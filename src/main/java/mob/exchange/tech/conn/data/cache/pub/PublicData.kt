package mob.exchange.tech.conn.data.cache.pub

import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.wss.dispatcher.PublicMessageDispatcher
import mob.exchange.tech.wss.subscriptions.params.TickerChannel

/**
 * The market data of the public stream.
 */
object PublicData {

    val tickerProvider = TickerProvider()

    private val disposable = CompositeDisposable()

    /**
     * Feeds the providers from [dispatcher]; a new link replaces the previous one.
     */
    fun linkWithWebSocket(dispatcher: PublicMessageDispatcher) {
        disposable.clear()
        disposable.add(dispatcher.channelMessages(TickerChannel().getChannel()).subscribe { response ->
            response.data?.let { tickerProvider.handleTickers(it) }
        })
    }
}
