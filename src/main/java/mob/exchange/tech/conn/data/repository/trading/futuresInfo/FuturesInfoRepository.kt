/*
 * Fetches the map of futures info from the REST API, keeping only its first emission and
 * subscribing on the io scheduler.
 */
package mob.exchange.tech.conn.data.repository.trading.futuresInfo

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.network.rest.dto.FuturesInfoResponse
import mob.exchange.tech.conn.ui.App

/**
 * The perpetuals' index prices from the REST API.
 */
class FuturesInfoRepository : IFuturesInfoRepository {

    /**
     * firstOrError fails the Single when the stream completes without emitting.
     */
    override fun getFuturesInfo(): Single<Map<String, FuturesInfoResponse>> =
        App.api.getFuturesInfo().firstOrError().subscribeOn(Schedulers.io())
}
