package mob.exchange.tech.conn.data.repository.trading.ticker

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker

/**
 * Tickers of the public stream, as PublicData keeps them.
 */
class SymbolTickerRepository : ISymbolTickerRepository {

    /**
     * A getter, so each use reads PublicData.tickerProvider again.
     */
    private val provider get() = PublicData.tickerProvider

    override fun getTicker(symbol: String): Ticker? = provider.tickersSnapshot[symbol]

    /**
     * throttleLatest with sampleMs 500 emits the first ticker of a burst at once, then the latest
     * one at the end of each 500 ms window.
     */
    override fun subscribeToTicker(symbol: String, sampleMs: Int): Observable<Ticker> =
        subscribeToTickersSnapshotMap().flatMap { Observable.fromIterable(listOfNotNull(it[symbol])) }
            .distinctUntilChanged()
            .let { if (sampleMs > 0) it.throttleLatest(sampleMs.toLong(), TimeUnit.MILLISECONDS) else it }

    /**
     * fromCallable reads the snapshot at subscription rather than when the Observable is built, so
     * each subscriber starts from the current map.
     */
    override fun subscribeToTickersSnapshotMap(): Observable<Map<String, Ticker>> =
        provider.onTickers.startWith(Observable.fromCallable { provider.tickersSnapshot })
}
