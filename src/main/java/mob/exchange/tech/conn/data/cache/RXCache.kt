/*
 * Keeps the exchange's reference data and the signed-in user's account state in one process-wide
 * singleton: trading symbols, currencies, balances for wallet, spot and derivatives accounts,
 * active orders, transaction history and conversion rates. Network and socket layers push
 * snapshots into the handle* methods, which rebuild the maps and then emit on the matching
 * PublishProcessor so subscribers can re-read through the getters. Base data loads in a fixed
 * chain: updateSymbols feeds handleSymbols, which starts updateCurrency, whose
 * handleCurrenciesSnapshot sets hasBaseData and fires onBaseDataReady and onEnter. Active orders
 * are folded into ordersBalance, which the estimate and emptiness filters read together with the
 * three balance maps.
 */
package mob.exchange.tech.conn.data.cache

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.network.rest.dto.ActiveOrdersResponse
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse
import mob.exchange.tech.conn.data.network.rest.dto.OrderHistoryResponse
import mob.exchange.tech.conn.data.network.rest.dto.Rate
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.rest.dto.TransactionHistoryResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.CryptoPaymentIdName
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.domain.models.WithdrawCurrency
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.mappers.TransactionHistoryMapper
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.transfer.AccountType
import mob.exchange.tech.conn.utils.Formatter

object RXCache {
    /**
     * Set to false again by each of the three balance snapshot handlers.
     */
    var accessBalanceDenied = false

    /**
     * Holds the currency requests started by updateCurrency.
     */
    var compositeDisposable = CompositeDisposable()

    /**
     * Only one symbols request is kept; updateSymbols disposes the previous one before starting
     * another.
     */
    var symbolsDisposable: Disposable? = null

    /**
     * Pseudo-currency tab name; getSymbolsDto answers it with the saved favorites instead of a
     * currency filter.
     */
    private const val FAVORITES = "Favorites"

    val onBaseDataReady = PublishProcessor.create<Any>()
    val onBalanceSnapshot = PublishProcessor.create<List<BalanceResponse>>()
    val onActiveOrders = PublishProcessor.create<List<ActiveOrdersResponse>>()
    val onTradingBalanceSnapshot = PublishProcessor.create<List<BalanceResponse>>()
    val onTransactionHistory = PublishProcessor.create<List<CurrencyTransactionHistory>>()
    val onDerivativesBalanceSnapshot = PublishProcessor.create<List<BalanceResponse>>()

    val isLoggedIn = MutableLiveData<SingleEvent<Boolean>>()
    val onLogout = MutableLiveData<SingleEvent<Boolean>>()

    val onEnter = PublishProcessor.create<Any>()

    var hasBaseData = false

    var symbolTabs: ArrayList<String> = arrayListOf()
    var futuresSymbolTabs: ArrayList<String> = arrayListOf()

    /**
     * Spot symbols; handleSymbols puts ids that Formatter.isPerp accepts into futuresSymbols
     * instead, so the two maps never share a key from the same snapshot.
     */
    var symbols: HashMap<String, SymbolResponse> = hashMapOf()
    var futuresSymbols: HashMap<String, SymbolResponse> = hashMapOf()
    val commissions: ConcurrentHashMap<String, FeeResponse> = ConcurrentHashMap()
    var currencies: HashMap<String, CurrencyResponse> = hashMapOf()
    var balances: ConcurrentHashMap<String, BalanceResponse> = ConcurrentHashMap()
    var spotBalances: ConcurrentHashMap<String, BalanceResponse> = ConcurrentHashMap()
    var derivativesBalances: ConcurrentHashMap<String, BalanceResponse> = ConcurrentHashMap()
    var transactionHistory: HashMap<String, CurrencyTransactionHistory> = hashMapOf()
    var orderHistory: HashMap<String, OrderHistoryResponse> = hashMapOf()
    var activeOrders: CopyOnWriteArrayList<ActiveOrdersResponse> = CopyOnWriteArrayList()
    /**
     * Currency id to a plain decimal string of the amount locked in open orders, rebuilt from
     * activeOrders by updateInOrdersBalanceMap.
     */
    var ordersBalance: HashMap<String, String> = hashMapOf()

    val onOverflow: () -> Unit = {}

    /**
     * Per getExchangeRate, ratesMainCurrency holds prices in BTC and ratesSecondaryCurrency holds
     * prices in USDT.
     */
    var ratesMainCurrency: Map<String, Rate> = mapOf()
    var ratesSecondaryCurrency: Map<String, Rate> = mapOf()

    var paymentIdNames: HashMap<String, CryptoPaymentIdName> = hashMapOf()

    val favorites = MutableLiveData<List<SymbolDTO>>()
    val futuresFavorites = MutableLiveData<List<SymbolDTO>>()

    /**
     * LiveData.value may only be set on the main thread, and the object can first be touched from
     * any thread, so the empty lists are posted to the main looper.
     */
    init {
        Handler(Looper.getMainLooper()).post {
            favorites.value = listOf()
            futuresFavorites.value = listOf()
        }

        initPaymentIds()
    }

    private val tickersSnapshot: Map<String, Ticker>
        get() = PublicData.tickerProvider.tickersSnapshot

    /**
     * Drops user-specific state only; symbols, futuresSymbols, currencies, rates, tabs and
     * paymentIdNames survive, so baseDataIsReady can still return true after this call.
     */
    fun clear() {
        hasBaseData = false
        transactionHistory.clear()
        balances.clear()
        spotBalances.clear()
        derivativesBalances.clear()
        orderHistory.clear()
        activeOrders.clear()
        ordersBalance.clear()
        commissions.clear()
    }

    /**
     * Reads the whole asset into one buffer sized by available() and parses it as JSON into
     * paymentIdNames; on IOException the stack trace is printed and paymentIdNames keeps its
     * previous value, empty at startup.
     */
    private fun initPaymentIds() {
        try {
            val inputStream = App.instance.assets.open("payment_id_names")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val text = String(buffer, Charsets.UTF_8)
            val type: Type = object : TypeToken<HashMap<String, CryptoPaymentIdName>>() {}.type
            paymentIdNames = Gson().fromJson(text, type)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches symbols on the io scheduler and handles them on the main thread, which the LiveData
     * writes in handleSymbols rely on.
     */
    fun updateSymbols() {
        symbolsDisposable?.dispose()

        symbolsDisposable = App.api
                .getSymbols()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = { handleSymbols(it) }
                )
    }

    private fun updateCurrency() {
        compositeDisposable.add(
                App.api
                        .getCurrencies()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { it.printStackTrace() },
                                onNext = { handleCurrenciesSnapshot(it) })
        )
    }

    /**
     * Later calls for the same symbolId overwrite the stored fee.
     */
    fun handleCommission(symbolId: String, feeResponse: FeeResponse) {
        commissions[symbolId] = feeResponse
    }

    /**
     * Entries from the list are added or overwritten but never removed, so symbols from earlier
     * snapshots stay cached. Each entry's currency names are mapped before storing.
     */
    internal fun handleSymbols(list: HashMap<String, SymbolResponse>) {
        synchronized(this) {
            list.forEach {
                it.value.mapCurrencyNames(it.key)
                if (Formatter.isPerp(it.key)) {
                    futuresSymbols[it.key] = it.value
                } else {
                    symbols[it.key] = it.value
                }
            }

            // The tab lists are replaced wholesale below.
            symbolTabs.clear()
            futuresSymbolTabs.clear()

            // Tabs for Dashboard Favorites
            symbolTabs =
                arrayListOf(FAVORITES, "BTC", "ETH", "USDB", "USD",
                    "DAI", "TUSD", "EURS", "EOS", "BCH")

            // Tabs for Futures Dashboard Favorites
            futuresSymbolTabs = arrayListOf(FAVORITES, "USDT")

            // Favorites can only resolve once the symbol maps are filled, hence this runs after
            // the loop above.
            RXCache.favorites.value = getFavorites()
            futuresFavorites.value = getFavorites(isFutures = true)

            // Currencies are requested only after symbols are handled, which keeps the base-data
            // chain in order.
            updateCurrency()
        }
    }

    /**
     * Stamps each currency with its map key as id before storing. Marking base data ready here,
     * after symbols, means onBaseDataReady and onEnter fire once both halves are loaded.
     */
    internal fun handleCurrenciesSnapshot(list: HashMap<String, CurrencyResponse>) {
        list.forEach {
            it.value.id = it.key
            it.value.mapCurrencyName()
            currencies[it.key] = it.value
        }

        hasBaseData = true
        onBaseDataReady.onNext(Any())
        onEnter.onNext(Any())
    }

    /**
     * Checks the maps directly rather than hasBaseData, so it is unaffected by clear().
     */
    fun baseDataIsReady() = symbols.isNotEmpty() && currencies.isNotEmpty()

    /**
     * Replaces the wallet map wholesale. Entries whose available is null are skipped from the map,
     * yet the processor still emits the full incoming list including them.
     */
    fun handleBalancesSnapshot(list: List<BalanceResponse>) {
        accessBalanceDenied = false
        balances.clear()
        list.forEach { balance ->
            if (balance.available == null) return@forEach
            balance.mapCurrency()
            balances[balance.currencyId] = balance
        }

        onBalanceSnapshot.onNext(list)
    }

    fun getBalance(currency: String): BalanceResponse? = balances[currency]
    fun getTradingBalance(currency: String): BalanceResponse? = spotBalances[currency]
    fun getDerivativesBalance(currency: String): BalanceResponse? = derivativesBalances[currency]

    /**
     * Same replace-and-emit pattern as the wallet handler, for spot balances.
     */
    fun handleSpotBalancesSnapshot(list: List<BalanceResponse>) {
        accessBalanceDenied = false
        spotBalances.clear()
        list.forEach { balance ->
            if (balance.available == null) return@forEach
            balance.mapCurrency()
            spotBalances[balance.currencyId] = balance
        }

        onTradingBalanceSnapshot.onNext(list)
    }

    /**
     * Same replace-and-emit pattern, for derivatives balances.
     */
    fun handleDerivativesBalancesSnapshot(list: List<BalanceResponse>) {
        accessBalanceDenied = false
        derivativesBalances.clear()
        list.forEach { balance ->
            if (balance.available == null) return@forEach
            balance.mapCurrency()
            derivativesBalances[balance.currencyId] = balance
        }

        onDerivativesBalanceSnapshot.onNext(list)
    }

    /**
     * Merges rather than replaces: transactions are keyed by id, so repeats overwrite and older
     * ones stay. Only the newly mapped batch is emitted.
     */
    fun handleTransactionHistorySnapshot(list: List<TransactionHistoryResponse>) {
        val transactions = TransactionHistoryMapper().map(list)
        transactions.forEach {
            transactionHistory[it.id] = it
        }

        onTransactionHistory.onNext(transactions)
    }

    /**
     * ordersBalance must be rebuilt before the emit so subscribers reading getInOrdersBalance see
     * figures that match the new list.
     */
    fun handleActiveOrders(list: List<ActiveOrdersResponse>) {
        activeOrders.clear()
        activeOrders.addAll(list)

        updateInOrdersBalanceMap()

        onActiveOrders.onNext(list)
    }

    /**
     * Stop orders are left out. For a buy the locked amount is quantity times price plus a
     * takeLiquidityRate fee, booked under feeCurrencyId; for a sell it is just the quantity,
     * booked under baseCurrencyId. Example: buy 2 at 10 with rate 0.001 gives 20 + 0.02 = 20.02;
     * sell 2 gives 2. Orders whose symbol is unknown are skipped.
     */
    private fun updateInOrdersBalanceMap() {
        ordersBalance.clear()

        activeOrders.forEach { order ->
            if (order.type != "stopLimit" && order.type != "stopMarket") {
                val symbol = getSymbol(order.symbol) ?: return@forEach
                val currency = if (order.side == "buy") symbol.feeCurrencyId else symbol.baseCurrencyId ?: ""

                // Seeds the running sum so the lookup a few lines down always finds a value.
                if (!ordersBalance.containsKey(currency)) ordersBalance[currency] = "0"

                // BigDecimal parsing throws if quantity or price is not a numeric string.
                val quantity = BigDecimal(order.quantity)
                val price = BigDecimal(order.price)
                var orderValue = quantity

                if (order.side == "buy") {
                    orderValue = quantity.multiply(price)
                }

                val fee = if (order.side == "buy") {
                    BigDecimal(symbol.takeLiquidityRate).multiply(orderValue)
                } else {
                    BigDecimal.ZERO
                }

                val ordersInCurrency = ordersBalance[currency] ?: return@forEach

                // stripTrailingZeros plus toPlainString keeps the stored string free of exponent
                // notation, e.g. 20.0200 becomes "20.02".
                ordersBalance[currency] = ordersInCurrency
                    .toBigDecimal()
                    .add(orderValue)
                    .add(fee)
                    .stripTrailingZeros()
                    .toPlainString()
            }
        }
    }

    /**
     * Spot symbols take precedence over futures when both maps have the id.
     */
    fun getSymbol(symbol: String): SymbolResponse? = symbols[symbol] ?: futuresSymbols[symbol]

    fun getSymbolOrNull(symbol: String, isFutures: Boolean) = if (isFutures) {
        futuresSymbols[symbol]
    } else {
        symbols[symbol]
    }

    /**
     * Spot pairs in which the currency is base or quote and that have a live ticker; the pair-map
     * round trip leaves the filtered values unchanged.
     */
    fun getSymbols(currency: String): List<SymbolResponse> {
        val tickers = tickersSnapshot
        return symbols
            .filter { (it.value.baseCurrencyId == currency || it.value.quoteCurrencyId == currency) && tickers.containsKey(it.value.id) }
            .map { it.key to it.value }
            .toMap()
            .values
            .toList()
    }

    /**
     * Futures counterpart of getSymbols with the same base-or-quote and ticker filter.
     */
    fun getSymbolsFutures(currency: String): List<SymbolResponse> {
        val tickers = tickersSnapshot
        return futuresSymbols
            .filter {
                (it.value.baseCurrencyId == currency || it.value.quoteCurrencyId == currency) &&
                        tickers.containsKey(it.value.id)
            }
            .map { it.key to it.value }
            .toMap()
            .values
            .toList()
    }

    fun getSymbolsDto(currency: String): List<SymbolDTO> {
        if (currency == FAVORITES) {
            return getFavorites()
        }

        return getSymbols(currency).map { toDto(it) }
    }

    /**
     * Keeps the order of Settings.favorites; saved names missing from the chosen spot or futures
     * map are dropped.
     */
    fun getFavorites(isFutures: Boolean = false): List<SymbolDTO> {
        val favorites = Settings.favorites

        if (favorites.isEmpty()) return listOf()

        val favoritesList = mutableListOf<SymbolDTO>()
        favorites.forEach { favoriteName ->
            val symbol = getSymbolOrNull(favoriteName, isFutures)
            if (symbol != null) {
                favoritesList.add(toDto(symbol))
            }
        }

        return favoritesList
    }

    /**
     * Unlike getSymbols, this filters on the map key rather than the symbol's id when checking for
     * a ticker.
     */
    fun getAllSymbolsDto(
        sortByName: Boolean = true,
        isFutures: Boolean = false,
    ): List<SymbolDTO> {
        val tickers = tickersSnapshot
        val result = if (isFutures) {
            futuresSymbols
        } else {
            symbols
        }
            .filter { (key, _) -> tickers.containsKey(key) }
            .map { (_, value) -> toDto(value) }

        return if (sortByName) result.sortedBy { it.symbol } else result
    }

    /**
     * Exact symbol match over the copy-on-write list, so concurrent replacement by
     * handleActiveOrders does not disturb the iteration.
     */
    fun getOrdersForSymbol(symbol: String): List<ActiveOrdersResponse> {
        val orders = mutableListOf<ActiveOrdersResponse>()
        activeOrders.forEach {
            if (it.symbol == symbol) {
                orders.add(it)
            }
        }

        return orders
    }

    /**
     * Removes every order with that clientOrderId. ordersBalance is not recomputed here; that
     * happens on the next handleActiveOrders.
     */
    fun removeOrder(clientOrderId: String) {
        val order = mutableListOf<ActiveOrdersResponse>()
        activeOrders.forEach {
            if (it.clientOrderId == clientOrderId) {
                order.add(it)
            }
        }

        activeOrders.removeAll(order)
    }

    /**
     * Quote names and ids pass through Formatter.removePerp. Without a ticker the DTO carries only
     * the constructor fields; price, volume, increments and change stay at their defaults.
     */
    fun toDto(symbol: SymbolResponse): SymbolDTO {
        val dto = SymbolDTO(
            symbol.id,
            symbol.baseCurrencyName,
            symbol.baseCurrencyId,
            Formatter.removePerp(symbol.quoteCurrencyName),
            Formatter.removePerp(symbol.quoteCurrencyId),
            symbol.marginTrading
        )

        val ticker = tickersSnapshot[dto.symbol] ?: return dto

        dto.volume = getVolumeFromTicker(dto.symbol, ticker)
        dto.volumeQuote = ticker.volumeQuote
        dto.price = ticker.last ?: 0.0
        dto.quantityIncrement = symbol.quantityIncrement
        dto.tickSize = symbol.tickSize
        val openPrice = ticker.open ?: 0.0
        // Percent change from open to last, e.g. open 100 and last 110 give 10.0. A NaN result,
        // such as when open and last are both 0, is replaced by 0.0.
        dto.change24 =
            (((ticker.last ?: 0.0) - openPrice) / openPrice * 100.0).takeIf {
                !it.isNaN()
            } ?: 0.0
        // Keeps only the integer part of the text form, e.g. 50.0 becomes "50".
        symbol.maxInitialLeverage?.let { dto.maxInitialLeverage = it.toString().substringBefore(".") }
        return dto
    }

    /**
     * Returns volume in BTC. The BTCP prefix is tested first so those symbols are not read as
     * BTC-based; pairs quoted in BTC use the quote volume, BTC-based pairs use the base volume,
     * and all others convert the quote volume to BTC.
     */
    fun getVolumeFromTicker(symbol: String, ticker: Ticker): Double {
        return when {
            symbol.startsWith("BTCP") -> convert(symbol, ticker)
            symbol.endsWith("BTC") -> ticker.volumeQuote
            symbol.startsWith("BTC") -> ticker.volume
            else -> convert(symbol, ticker)
        }
    }

    /**
     * Returns 0.0 when the symbol is unknown or no conversion path exists.
     */
    fun convert(symbol: String, ticker: Ticker): Double {
        return getSymbol(symbol)?.let {
            convertCurrencyAmount(ticker.volumeQuote, it.quoteCurrencyName, "BTC")
        } ?: 0.0
    }

    /**
     * When a USD pair has no ticker, falls back to the same id with a trailing T, e.g. a missing
     * "ETHUSD" is looked up as "ETHUSDT"; ids ending in TUSD or GUSD get no fallback.
     */
    fun getTicker(symbol: String): Ticker? {
        val ticker = tickersSnapshot[symbol]
        if (ticker == null && symbol.endsWith("USD")
            && !symbol.endsWith("TUSD")
            && !symbol.endsWith("GUSD")
        ) {
            return tickersSnapshot[symbol + "T"]
        }
        return ticker
    }

    /**
     * Returns a BTC price per unit of the base currency. BTC-quoted pairs use their own price, BTC
     * itself is 1.0, and otherwise the base-BTC ticker is used; failing that, price is converted
     * through the quote currency's ticker against BTC. Example: price 2 and only a BTC-first quote
     * ticker with last 4 give 2 × 0.25 = 0.5. Missing tickers yield 0.0.
     */
    fun getEstimatedPrice(price: Double, symbol: SymbolDTO): Double {
        if (symbol.quoteCurrencyName == "BTC") {
            return symbol.price
        }
        if (symbol.baseCurrencyName == "BTC") {
            return 1.0
        }

        val ticker = getTicker(symbol.baseCurrencyName + "BTC")
        if (ticker == null) {
            val tickerQuote = getTicker(symbol.quoteCurrencyName + "BTC")
            val tickerBase = getTicker("BTC" + symbol.quoteCurrencyName)
            val quoteTicker = tickerQuote ?: tickerBase ?: return 0.0
            val last = quoteTicker.last ?: return 0.0
            // The BTC-first pair is quoted inversely, so its rate gets inverted
            return price * if (quoteTicker == tickerBase) 1.0 / last else last
        }

        return ticker.last ?: 0.0
    }

    /**
     * Sums wallet, spot, in-order and derivatives holdings in BTC. Balances whose available string
     * is exactly "0" are skipped; amounts with no conversion path add 0.0.
     */
    fun getTotalEstimatedBalance(): Double {
        var total = 0.0
        balances.values.filter { it.available != "0" }.forEach { balance ->
            total += calcEstimated(balance, "BTC")
        }
        spotBalances.values.filter { it.available != "0" }.forEach { balance ->
            total += calcEstimated(balance, "BTC")
        }
        ordersBalance.forEach { (currency, available) ->
            total += convertCurrencyAmount(available.toDouble(), currency, "BTC")
        }
        derivativesBalances.values.filter { it.available != "0" }.forEach { balance ->
            total += calcEstimated(balance, "BTC")
        }

        return total
    }

    /**
     * Same sum as getTotalEstimatedBalance but converted to USDT.
     */
    fun getTotalEstimatedBalanceUsd(): Double {
        var total = 0.0
        balances.values.filter { it.available != "0" }.forEach { balance ->
            total += calcEstimated(balance, "USDT")
        }
        spotBalances.values.filter { it.available != "0" }.forEach { balance ->
            total += calcEstimated(balance, "USDT")
        }
        ordersBalance.forEach { (currency, available) ->
            total += convertCurrencyAmount(available.toDouble(), currency, "USDT")
        }
        derivativesBalances.values.filter { it.available != "0" }.forEach { balance ->
            total += calcEstimated(balance, "USDT")
        }

        return total
    }

    /**
     * "0" when the currency has no open orders.
     */
    fun getInOrdersBalance(currency: String): String {
        return ordersBalance[currency] ?: "0"
    }

    private fun calcEstimated(balance: BalanceResponse?, resultCurrency: String): Double {
        balance?.let {
            return 0.0 + calcEstimatedForBalance(
                balance.currencyId,
                balance.available,
                resultCurrency
            )
        }

        return 0.0
    }

    fun calcEstimatedForBalance(
        balanceCurrency: String,
        balanceAvailable: String?,
        resultCurrency: String,
    ): Double {
        return calcEstimatedForBalanceDouble(
            when (balanceCurrency) {
                "USDT20", "USDTRX", "USDTBSC" -> "USDT"
                else -> balanceCurrency
            },
            balanceAvailable?.toDouble() ?: 0.0,
            resultCurrency
        )
    }

    /**
     * Tries, in order, identity, a direct rate, then a two-step path through a candidate currency;
     * the first candidate with both legs wins and 0.0 means no path. Because getExchangeRate
     * answers only for BTC or USDT targets, the first leg resolves only when the candidate is BTC
     * or USDT. Example: 100 units with X→USDT 2.0 and USDT→BTC 0.00002 give 100 × 2.0 × 0.00002 =
     * 0.004.
     */
    fun calcEstimatedForBalanceDouble(
        balanceCurrency: String,
        available: Double,
        resultCurrency: String,
    ): Double {
        if (balanceCurrency == resultCurrency) {
            return available
        }

        val directRate = getExchangeRate(balanceCurrency, resultCurrency)
        if (directRate != null) {
            return directRate * available
        }

        // No direct rate: try converting through an intermediate currency
        val candidates = when (resultCurrency) {
            "BTC" -> arrayListOf(
                "USDT",
                "ETH",
                "USD",
                "DAI",
                "TUSD",
                "EURS",
                "EOS"
            )
            else -> arrayListOf(
                "BTC",
                "ETH",
                "DAI",
                "TUSD",
                "EURS",
                "EOS"
            )
        }

        for (currency in candidates) {
            val first = getExchangeRate(balanceCurrency, currency)
            val second = getExchangeRate(currency, resultCurrency)
            if (first != null && second != null) {
                return available * first * second
            }
        }

        return 0.0
    }

    /**
     * Replaces the whole BTC rate map; earlier entries are not merged.
     */
    fun handleMainCurrencyRates(ratesMainCurrency: Map<String, Rate>) {
        this.ratesMainCurrency = ratesMainCurrency
    }

    /**
     * Replaces the whole USDT rate map.
     */
    fun handleSecondaryCurrencyRates(ratesSecondaryCurrency: Map<String, Rate>) {
        this.ratesSecondaryCurrency = ratesSecondaryCurrency
    }

    /**
     * Strips the perp marker first. Only BTC and USDT targets have rate maps; any other target
     * returns null, as does a missing or non-numeric price.
     */
    private fun getExchangeRate(balanceCurrencyUnformatted: String, resultCurrency: String): Double? {
        val balanceCurrency = Formatter.removePerp(balanceCurrencyUnformatted)
        val cleanBalanceCurrencyName = if (balanceCurrency.endsWith("USDT")) {
            balanceCurrency.dropLast(4) + "USDT"
        } else balanceCurrency

        return when (resultCurrency) {
            "BTC" -> ratesMainCurrency[cleanBalanceCurrencyName]?.price?.toDoubleOrNull()
            "USDT" -> ratesSecondaryCurrency[balanceCurrency]?.price?.toDoubleOrNull()
            else -> null
        }
    }

    /**
     * Argument order differs from calcEstimatedForBalanceDouble, which takes the currency before
     * the amount.
     */
    fun convertCurrencyAmount(amount: Double, fromCurrency: String, toCurrency: String): Double {
        return calcEstimatedForBalanceDouble(fromCurrency, amount, toCurrency)
    }

    fun getCurrency(currency: String): CurrencyResponse? = currencies[currency]

    /**
     * Wallet balances with a positive available amount whose currency is known, shaped for the
     * withdraw screen.
     */
    fun getWithdrawMainCurrencies(): List<WithdrawCurrency> {
        val balances = getBalances(false)
        val withdrawBalances = mutableListOf<WithdrawCurrency>()
        balances.forEach {
            val currency = currencies[it.currencyId] ?: return@forEach
            withdrawBalances.add(
                WithdrawCurrency(
                    currency.id,
                    currency.shortName,
                    currency.fullName,
                    it.available ?: "0"
                )
            )
        }

        return withdrawBalances
    }

    /**
     * Spot counterpart of getWithdrawMainCurrencies.
     */
    fun getWithdrawTradingCurrencies(): List<WithdrawCurrency> {
        val tradingBalances = getTradingBalances(false)
        val withdrawTradingBalances = mutableListOf<WithdrawCurrency>()
        tradingBalances.forEach {
            val currency = currencies[it.currencyId] ?: return@forEach
            withdrawTradingBalances.add(
                WithdrawCurrency(
                    currency.id,
                    currency.shortName,
                    currency.fullName,
                    it.available ?: "0"
                )
            )
        }

        return withdrawTradingBalances
    }

    /**
     * Derivatives counterpart of getWithdrawMainCurrencies.
     */
    fun getWithdrawDerivativesCurrencies(): List<WithdrawCurrency> {
        val tradingBalances = getDerivativeBalances(false)
        val withdrawTradingBalances = mutableListOf<WithdrawCurrency>()
        tradingBalances.forEach {
            val currency = currencies[it.currencyId] ?: return@forEach
            withdrawTradingBalances.add(
                WithdrawCurrency(
                    currency.id,
                    currency.shortName,
                    currency.fullName,
                    it.available ?: "0"
                )
            )
        }

        return withdrawTradingBalances
    }

    /**
     * True when no wallet balance has a positive available amount; spot and in-order amounts are
     * ignored.
     */
    fun balanceIsEmpty() = getBalances(false).isEmpty()
    fun tradingBalanceIsEmpty() = getTradingBalances(false).isEmpty()

    /**
     * The second sort is stable, so shortName descending is the main order and fullName ascending
     * breaks ties.
     */
    fun getAllCurrencies(): List<CurrencyResponse> {
        return currencies.values.sortedBy { it.fullName }.sortedByDescending { it.shortName }
    }

    /**
     * Merges wallet and spot entries, with the wallet entry kept when both have the currency. With
     * skipping on, a currency stays if wallet, spot or open orders hold more than zero;
     * derivatives are not consulted.
     */
    fun getAllBalances(skipIfEmptyInAllSource: Boolean = true): List<BalanceResponse> {
        val myBalances = hashMapOf<String, BalanceResponse>()

        myBalances.putAll(balances)

        spotBalances.forEach {
            if (!myBalances.containsKey(it.key)) {
                myBalances[it.key] = it.value
            }
        }

        val mutableList = mutableListOf<BalanceResponse>()
        myBalances.values.forEach {
            if (skipIfEmptyInAllSource) {
                val isNotEmpty = balances[it.currencyId]?.available?.toDouble() ?: 0.0 > 0.0 ||
                    spotBalances[it.currencyId]?.available?.toDouble() ?: 0.0 > 0.0 ||
                    ordersBalance[it.currencyId]?.toDoubleOrNull() ?: 0.0 > 0.0
                if (!isNotEmpty) {
                    return@forEach
                }
            }

            mutableList.add(it)
        }

        // Successive stable sorts make BTC estimate descending the main key, then available
        // descending, then currencyId ascending.
        mutableList.apply {
            sortBy { it.currencyId }
            sortByDescending { it.available?.toDoubleOrNull() ?: 0.0 }
            sortByDescending { calcEstimated(it, "BTC") }
        }

        return mutableList
    }

    /**
     * With skipping on, a wallet entry stays if wallet, spot or in-order amounts are positive;
     * with it off, only a positive wallet amount counts. Sorting matches getAllBalances.
     */
    fun getBalances(skipIfEmptyInAllSource: Boolean = true): List<BalanceResponse> {
        return balances
            .asSequence()
            .map { it.value }
            .filter { balance ->
                if (skipIfEmptyInAllSource) {
                    balance.available?.toDouble() ?: 0.0 > 0.0 ||
                        spotBalances[balance.currencyId]?.available?.toDouble() ?: 0.0 > 0.0 ||
                        ordersBalance[balance.currencyId]?.toDoubleOrNull() ?: 0.0 > 0.0
                } else {
                    balance.available?.toDouble() ?: 0.0 > 0.0
                }
            }
            .sortedBy { it.currencyId }
            .sortedByDescending { it.available?.toDoubleOrNull() ?: 0.0 }
            .sortedByDescending { calcEstimated(it, "BTC") }
            .toList()
    }

    /**
     * Spot balances filtered and sorted like getBalances, with the wallet map as the cross-check.
     */
    private fun getTradingBalances(skipIfEmptyInAllSource: Boolean = true): MutableList<BalanceResponse> {
        val mutableList = mutableListOf<BalanceResponse>()
        spotBalances.values.forEach {
            if (skipIfEmptyInAllSource) {
                val isNotEmpty = it.available?.toDouble() ?: 0.0 > 0.0 ||
                    balances[it.currencyId]?.available?.toDouble() ?: 0.0 > 0.0 ||
                    ordersBalance[it.currencyId]?.toDoubleOrNull() ?: 0.0 > 0.0

                if (!isNotEmpty) {
                    return@forEach
                }
            } else {
                if (it.available?.toDouble() ?: 0.0 <= 0.0) {
                    return@forEach
                }
            }

            mutableList.add(it)
        }

        mutableList.apply {
            sortBy { it.currencyId }
            sortByDescending { it.available?.toDoubleOrNull() ?: 0.0 }
            sortByDescending { calcEstimated(it, "BTC") }
        }

        return mutableList
    }

    /**
     * Derivatives balances filtered like getTradingBalances, with the wallet map and ordersBalance
     * as the cross-checks.
     */
    private fun getDerivativeBalances(skipIfEmptyInAllSource: Boolean = true): MutableList<BalanceResponse> {
        val mutableList = mutableListOf<BalanceResponse>()
        derivativesBalances.values.forEach {
            if (skipIfEmptyInAllSource) {
                val isNotEmpty = it.available?.toDouble() ?: 0.0 > 0.0 ||
                    balances[it.currencyId]?.available?.toDouble() ?: 0.0 > 0.0 ||
                    ordersBalance[it.currencyId]?.toDoubleOrNull() ?: 0.0 > 0.0

                if (!isNotEmpty) {
                    return@forEach
                }
            } else {
                if (it.available?.toDouble() ?: 0.0 <= 0.0) {
                    return@forEach
                }
            }

            mutableList.add(it)
        }

        mutableList.apply {
            sortBy { it.currencyId }
            sortByDescending { it.available?.toDoubleOrNull() ?: 0.0 }
            sortByDescending { calcEstimated(it, "BTC") }
        }

        return mutableList
    }

    /**
     * Deposits only, ordered by id descending.
     */
    fun getDepositHistory(): List<CurrencyTransactionHistory> {
        val deposits = mutableMapOf<String, CurrencyTransactionHistory>()
        transactionHistory.forEach {
            if (it.value.isDeposit) {
                deposits[it.key] = it.value
            }
        }

        return deposits.values.sortedByDescending { it.id }
    }

    fun getWithdrawHistory(): List<CurrencyTransactionHistory> {
        val withdraws = mutableMapOf<String, CurrencyTransactionHistory>()
        transactionHistory.forEach {
            if (it.value.isWithdraw) {
                withdraws[it.key] = it.value
            }
        }

        return withdraws.values.sortedByDescending { it.id }
    }

    /**
     * Transfers and conversions together, ordered by id descending.
     */
    fun getTransferHistory(): List<CurrencyTransactionHistory> {
        val transfers = mutableMapOf<String, CurrencyTransactionHistory>()
        transactionHistory.forEach {
            if (it.value.isTransfer || it.value.isConvert) {
                transfers[it.key] = it.value
            }
        }

        return transfers.values.sortedByDescending { it.id }
    }

    /**
     * Every transaction in one currency regardless of kind, ordered by id descending.
     */
    fun getTransferHistoryDetail(currency: String): List<CurrencyTransactionHistory> {
        val transfers = mutableMapOf<String, CurrencyTransactionHistory>()
        transactionHistory.forEach {
            if (it.value.currencyId == currency) {
                transfers[it.key] = it.value
            }
        }

        return transfers.values.sortedByDescending { it.id }
    }

    /**
     * Applies a transfer locally so the screens update before the next server snapshot. It returns
     * without changes if either account lacks the currency or holds a non-numeric amount, and it
     * does not check amount against the source balance.
     */
    fun localTransfer(
        currency: String,
        amount: BigDecimal,
        source: AccountType,
        destination: AccountType,
    ) {
        val sourceBalanceResponse = source.getBalanceResponse(currency) ?: return
        val destinationBalanceResponse = destination.getBalanceResponse(currency) ?: return
        val available = sourceBalanceResponse.available?.toBigDecimalOrNull() ?: return
        val destinationAvailable = destinationBalanceResponse.available?.toBigDecimalOrNull() ?: return
        val updatedAvailable = available.subtract(amount)
        val updatedDestinationAvailable = destinationAvailable.add(amount)

        updateBalance(
            source,
            currency,
            updatedAvailable.toString(),
            sourceBalanceResponse.reserved,
            sourceBalanceResponse.reservedMargin
        )
        updateBalance(
            destination,
            currency,
            updatedDestinationAvailable.toString(),
            destinationBalanceResponse.reserved,
            destinationBalanceResponse.reservedMargin
        )
        // Each processor receives an empty list, so subscribers must re-read the maps through the
        // getters to see the new amounts.
        updateSnapshot(source)
        updateSnapshot(destination)
    }

    /**
     * Replaces the entry with a new BalanceResponse that keeps the reserved fields, rather than
     * mutating the stored object.
     */
    private fun updateBalance(
        accountType: AccountType,
        currency: String,
        available: String,
        reserved: String?,
        reservedMargin: String?,
    ) {
        when (accountType) {
            AccountType.WALLET -> balances[currency] =
                BalanceResponse(currency, available, reserved, reservedMargin)
            AccountType.SPOT -> spotBalances[currency] =
                BalanceResponse(currency, available, reserved, reservedMargin)
            AccountType.DERIVATIVES -> derivativesBalances[currency] =
                BalanceResponse(currency, available, reserved, reservedMargin)
        }
    }

    private fun updateSnapshot(accountType: AccountType) {
        when (accountType) {
            AccountType.WALLET -> onBalanceSnapshot.onNext(ArrayList())
            AccountType.SPOT -> onTradingBalanceSnapshot.onNext(ArrayList())
            AccountType.DERIVATIVES -> onDerivativesBalanceSnapshot.onNext(ArrayList())
        }
    }
}
