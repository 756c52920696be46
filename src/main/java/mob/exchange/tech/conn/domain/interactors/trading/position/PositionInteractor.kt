/*
 * Builds a live, fully computed margin position for one symbol and pushes it to a single listener
 * on the Android main thread. It merges the position stream, the ticker stream and one commission
 * and config lookup with combineLatest, so nothing is emitted until every source has produced a
 * value. After that, any new position or ticker value recomputes unrealized PnL and risk on the
 * computation scheduler. Updates with no position or no ticker are dropped. Call subscribe to
 * start or switch symbols and unsubscribe to stop.
 */
package mob.exchange.tech.conn.domain.interactors.trading.position

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.repository.reports.position.IPositionsRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.interactors.reports.position.RiskInteractor
import mob.exchange.tech.conn.domain.interactors.reports.position.UnrlPnlInteractor
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.mappers.position.MarginAccountToPositionFullMapper

class PositionInteractor(
    private val repository: IPositionsRepository,
    private val tickerRepository: ISymbolTickerRepository,
    private val commissionRepository: ICommissionRepository,
    private val configRepository: IConfigRepository,
    private val unrlPnlInteractor: UnrlPnlInteractor,
    private val riskInteractor: RiskInteractor,
) : IPositionInteractor {

    /**
     * Holds the one active pipeline, so a new subscribe or unsubscribe can cancel it.
     */
    private var disposable: Disposable? = null
    private var positionListener: IPositionInteractor.Listener? = null

    private val mapper = MarginAccountToPositionFullMapper()

    override fun subscribe(symbolId: String, listener: IPositionInteractor.Listener) {
        positionListener = listener
        // Cancels the earlier pipeline before starting a new one, so results from a previously
        // watched symbol stop reaching the shared listener.
        disposable?.dispose()
        disposable = getFullPosition(symbolId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { fullPos -> positionListener?.onPositionChanged(fullPos) }
    }

    /**
     * The listener is cleared as well as the pipeline being disposed, and onPositionChanged is
     * called through a safe call, so nothing is delivered after this point.
     */
    override fun unsubscribe() {
        disposable?.dispose()
        positionListener = null
    }

    /**
     * The commission and config results are taken once and reused with every later position or
     * ticker change. Only the position and ticker streams drive recomputation.
     */
    private fun getFullPosition(symbolId: String): Observable<MarginPositionFull> {
        val positionObs = repository.subscribeToPosition(symbolId)
        val tickerObs = tickerRepository.subscribeToTicker(symbolId)
        return Observable.combineLatest(
            positionObs,
            tickerObs,
            commissionRepository.getTradingCommission(symbolId).toObservable(),
            configRepository.getConfig(symbolId).toObservable(),
            ::Result
        ).subscribeOn(Schedulers.computation())
            .filter { it.account.position != null }
            .map { result ->
                val account = result.account
                // A missing ticker or position returns an empty wrapper instead of throwing. The
                // empty wrapper is removed by the filter at the end.
                val ticker = result.ticker ?: return@map NullableFullPosition()
                val fee = result.fee
                val config = result.config
                val pos = account.position ?: return@map NullableFullPosition()
                // When ask or bid is absent, 0.0 is passed instead. The same fee rates feed both
                // this PnL call and the risk call.
                val unrlPnl = unrlPnlInteractor.getUnrlPnl(
                    pos,
                    account.marginBalance,
                    ticker.ask ?: 0.0,
                    ticker.bid ?: 0.0,
                    fee.takeLiquidityRate,
                    fee.provideLiquidityRate
                )

                val riskPct = riskInteractor.getRisk(
                    config,
                    pos,
                    account.leverage,
                    account.marginBalance,
                    ticker.ask ?: 0.0,
                    ticker.bid ?: 0.0,
                    fee.takeLiquidityRate,
                    fee.provideLiquidityRate,

                )
                // The two values of the PnL pair are passed to the mapper in order, together with
                // the account, the config and the risk.
                NullableFullPosition(
                    mapper.map(
                        account,
                        config,
                        unrlPnl.first,
                        unrlPnl.second,
                        riskPct
                    )
                )
            }
            .filter { it.value != null }
            .map { it.value!! }
    }

    /**
     * Carries the latest value from each of the four combined sources into the mapping step.
     */
    private data class Result(
        val account: Account,
        val ticker: Ticker?,
        val fee: FeeResponse,
        val config: ConfigResponse
    )

    /**
     * Wraps an optional result because RxJava 2 operators cannot emit null. Empty wrappers are
     * filtered out and the rest are unwrapped with !!.
     */
    private class NullableFullPosition(
        val value: MarginPositionFull? = null
    )
}
