/*
 * Owns the four public market data providers and connects them to a PublicMessageDispatcher.
 * linkWithWebSocket subscribes to the ticker, order book and trades channels, plus one candles
 * channel for each Period, and passes every message to the matching provider. All of these
 * subscriptions live in one CompositeDisposable, so a later link drops the earlier ones first. The
 * providers outlive links, so the data they hold stays available across reconnections until new
 * messages replace it.
 */
package mob.exchange.tech.conn.data.cache.pub

import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.Period
import mob.exchange.tech.wss.dispatcher.PublicMessageDispatcher
import mob.exchange.tech.wss.subscriptions.params.CandlesChannel
import mob.exchange.tech.wss.subscriptions.params.OrderbookChannel
import mob.exchange.tech.wss.subscriptions.params.TickerChannel
import mob.exchange.tech.wss.subscriptions.params.TradesChannel

/**
 * The market data of the public stream.
 */
object PublicData {

    /**
     * The providers are created once with the object and kept across links.
     */
    val tickerProvider = TickerProvider()
    val candlesProvider = CandlesProvider()
    val orderBookProvider = OrderBookProvider()
    val tradesProvider = TradesProvider()

    /**
     * Holds every channel subscription of the current link.
     */
    private val disposable = CompositeDisposable()

    /**
     * Feeds the providers from [dispatcher]; a new link replaces the previous one.
     */
    fun linkWithWebSocket(dispatcher: PublicMessageDispatcher) {
        // Clearing first disposes the previous dispatcher's subscriptions, so a relink does not
        // feed the providers twice.
        disposable.clear()
        // A ticker message is handled only through its data; a message with no data is ignored.
        disposable.add(dispatcher.channelMessages(TickerChannel().getChannel()).subscribe { response ->
            response.data?.let { tickerProvider.handleTickers(it) }
        })
        disposable.add(dispatcher.channelMessages(OrderbookChannel().getChannel()).subscribe(orderBookProvider::handleOrderBook))
        disposable.add(dispatcher.channelMessages(TradesChannel().getChannel()).subscribe(tradesProvider::handleTrades))
        // There is one candles channel per Period value. Each message is handled with the label of
        // the channel it came from, because the period is not read from the message.
        Period.values().forEach { period ->
            disposable.add(dispatcher.channelMessages(CandlesChannel(period.label).getChannel()).subscribe {
                candlesProvider.handleCandles(period.label, it)
            })
        }
    }
}
