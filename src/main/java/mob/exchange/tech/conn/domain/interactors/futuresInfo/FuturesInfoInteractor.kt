/*
 * Turns the repository's futures info into a polled stream of one symbol's index price.
 */
package mob.exchange.tech.conn.domain.interactors.futuresInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import mob.exchange.tech.conn.data.repository.trading.futuresInfo.IFuturesInfoRepository

/**
 * Asks for the index prices at once and then every [PERIOD_SECONDS] seconds.
 */
class FuturesInfoInteractor(private val repository: IFuturesInfoRepository) : IFuturesInfoInteractor {

    /**
     * Each tick fetches the whole futures-info map and picks out symbolId. A missing symbol or a
     * missing index price gives an empty string. distinctUntilChanged passes on only real changes.
     * A repository error ends the stream, because flatMapSingle forwards it.
     */
    override fun subscribeToIndexPrice(symbolId: String): Observable<String> =
        Observable.interval(0, PERIOD_SECONDS, TimeUnit.SECONDS)
            .flatMapSingle { repository.getFuturesInfo() }
            .map { it[symbolId]?.indexPrice.orEmpty() }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())

    private companion object {
        const val PERIOD_SECONDS = 5L
    }
}
