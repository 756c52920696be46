/*
 * Contract over market tickers: one symbol's latest ticker, one symbol's stream, and the whole map
 * as a stream.
 */
package mob.exchange.tech.conn.data.repository.trading.ticker

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker

interface ISymbolTickerRepository {

    /**
     * Null while no ticker for the symbol is in the snapshot.
     */
    fun getTicker(symbol: String): Ticker?

    /**
     * The symbol's latest ticker first, when there is one, then each new one; with [sampleMs] above
     * 0 at most one in that time.
     */
    fun subscribeToTicker(symbol: String, sampleMs: Int = 0): Observable<Ticker>

    /**
     * All tickers now, then after each ticker message.
     */
    fun subscribeToTickersSnapshotMap(): Observable<Map<String, Ticker>>
}
