/*
 * Builds the live list of margin positions that a listener sees. A repository stream of accounts
 * keyed by symbol is unwrapped into data or errors, and each snapshot is enriched with per-symbol
 * fees, configs and tickers. Unrealized PnL and risk are then computed for each position, and
 * results are delivered on the main thread. subscribe starts the flow; unsubscribe drops the
 * listener and clears the shared disposable, and the interactor can be subscribed again
 * afterwards.
 */
package mob.exchange.tech.conn.domain.interactors.reports.position

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.repository.reports.position.IPositionsRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.mappers.position.MarginAccountToPositionFullMapper
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

class PositionsListInteractor(
    private val positionsRepository: IPositionsRepository,
    private val tickerRepository: ISymbolTickerRepository,
    private val commissionRepository: ICommissionRepository,
    private val configRepository: IConfigRepository,
    private val unrlPnlInteractor: UnrlPnlInteractor,
    private val riskInteractor: RiskInteractor,
) : IPositionsListInteractor {

    /**
     * Set to null by unsubscribe, so results arriving after that are dropped by the safe calls
     * instead of being delivered.
     */
    private var listener: IPositionsListInteractor.Listener? = null
    private val mapper = MarginAccountToPositionFullMapper()
    /**
     * It is cleared rather than disposed, so it stays usable and a later subscribe can add a new
     * chain to it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each call adds another chain without clearing the earlier one, so calling it twice without
     * unsubscribe leaves both running, and both report to the latest listener.
     */
    override fun subscribe(type: FilterData.Trades, listener: IPositionsListInteractor.Listener) {
        this.listener = listener
        subscribeToPositions(type)
    }

    override fun unsubscribe() {
        listener = null
        compositeDisposable.clear()
    }

    private fun subscribeToPositions(type: FilterData.Trades) {
        // With switchMap, a new accounts snapshot cancels the enrichment of the previous one, so
        // only the latest account set gets priced.
        compositeDisposable.add(
            positionsRepository.subscribeToPositions(type)
                .switchMap { result ->
                    val data = result.value
                    val error = result.error

                    // Present data always wins over an error. Otherwise the error's throwable is
                    // raised, or a Throwable carrying the error as JSON. Any error ends the whole
                    // chain, so updates stop until subscribe is called again.
                    when {
                        data != null -> Observable.just(data)
                        else -> Observable.error(error?.throwable ?: Throwable(Gson().toJson(error)))
                    }
                }
                .switchMap { list -> getFullPositionList(list) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { listener?.onPositionsUpdate(it) },
                    { listener?.onPositionsUpdateError(it) }
                )
        )
    }

    /**
     * Keeps the accounts together with the fees fetched for their keys, so both travel into
     * combineLatest as one value.
     */
    private data class AccountWithFee(
        val accounts: Map<String, Account>,
        val fees: Map<String, FeeResponse>
    )

    private data class Result(
        val accounts: Map<String, Account>,
        val fees: Map<String, FeeResponse>,
        val config: Map<String, ConfigResponse>,
        val ticker: Map<String, Ticker>
    )

    private fun getFullPositionList(accounts: Map<String, Account>): Observable<List<MarginPositionFull>> {
        /**
         * toObservable emits once, so this fee map stays fixed for the life of the snapshot while
         * configs and tickers keep changing.
         */
        val accountsWithFees = getCommissions(accounts.keys).map { AccountWithFee(accounts, it) }
        val config = getConfigs(accounts.keys)

        /**
         * combineLatest emits nothing until all three sources have emitted, then emits again
         * whenever any of them changes, recomputing every position.
         */
        val result = Observable.combineLatest(
            accountsWithFees.toObservable(),
            config,
            tickerRepository.subscribeToTickersSnapshotMap(),
            { accountWithFeeData, configData, tickersData ->
                Result(accountWithFeeData.accounts, accountWithFeeData.fees, configData, tickersData)
            }
        )

            .subscribeOn(Schedulers.computation())
            .map<List<MarginPositionFull>> { data ->
                val accountsMap = data.accounts
                val feesMap = data.fees
                val configMap = data.config
                val tickersMap = data.ticker

                val result = mutableListOf<MarginPositionFull>()

                // Accounts with no position, or whose symbol lacks a fee, ticker or config, are
                // skipped silently. For example, three accounts where one has no ticker yield two
                // items.
                accountsMap.values.forEach { account ->
                    val symbol = account.symbol
                    val position = account.position ?: return@forEach
                    val fee = feesMap[symbol] ?: return@forEach
                    val ticker = tickersMap[symbol] ?: return@forEach
                    val config = configMap[symbol] ?: return@forEach

                    // A missing ask or bid is passed as 0.0. The first value of the returned pair
                    // becomes the absolute PnL and the second the percentage.
                    val unrlPnl = unrlPnlInteractor.getUnrlPnl(
                        position = position,
                        balance = account.marginBalance,
                        ask = ticker.ask ?: 0.0,
                        bid = ticker.bid ?: 0.0,
                        takeCommission = fee.takeLiquidityRate,
                        provideCommission = fee.provideLiquidityRate
                    )

                    val risk = riskInteractor.getRisk(
                        config = config,
                        position = position,
                        accountLeverage = account.leverage,
                        balance = account.marginBalance,
                        ask = ticker.ask ?: 0.0,
                        bid = ticker.bid ?: 0.0,
                        takerFee = fee.takeLiquidityRate,
                        makerFee = fee.provideLiquidityRate
                    )

                    // A null result from the mapper also drops the account from the list.
                    val item = mapper.map(
                        dto = account,
                        config = config,
                        unrlPnl = unrlPnl.first,
                        percentPnl = unrlPnl.second,
                        risk = risk
                    ) ?: return@forEach

                    result.add(item)
                }
                result
            }
        return result
    }

    private fun getConfigs(symbols: Set<String>): Observable<Map<String, ConfigResponse>> {
        return configRepository.getConfigs(symbols)
    }

    private fun getCommissions(symbols: Set<String>): Single<Map<String, FeeResponse>> {
        // Single.zip fails on an empty list: no position is an empty map, not an error.
        if (symbols.isEmpty()) return Single.just(emptyMap())
        val result = symbols.map { symbol ->
            commissionRepository.getTradingCommission(symbol)
                .subscribeOn(Schedulers.io())
                .map { Pair(symbol, it) }
        }
        return Single.zip(result) { pairs ->
            hashMapOf<String, FeeResponse>().apply {
                pairs.forEach {
                    // zip hands the results over as untyped elements, so each is cast back to the
                    // pair built above.
                    val pair = it as Pair<String, FeeResponse>
                    put(pair.first, pair.second)
                }
            }
        }
    }
}
