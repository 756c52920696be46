/*
 * Declares the exchange's REST endpoints as a Retrofit interface. Retrofit builds each call from
 * the annotations and joins the relative path to the base URL it was built with. The Observable
 * and Single calls send nothing until they are subscribed. transfer is a suspend function that
 * runs when a coroutine calls it and throws on failure, since it returns the body directly.
 * @FormUrlEncoded calls send their @Field values as a URL-encoded body. A @Query argument passed
 * as null is left out of the URL, which is how getRates, getOrderHistory and getTradeHistory omit
 * their optional filters.
 */
package mob.exchange.tech.conn.data.network.rest.datasource

import io.reactivex.Observable
import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.ConfigsResponse
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse
import mob.exchange.tech.conn.data.network.rest.dto.ActiveOrdersResponse
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.network.rest.dto.DepositResponse
import mob.exchange.tech.conn.data.network.rest.dto.FuturesInfoResponse
import mob.exchange.tech.conn.data.network.rest.dto.Rate
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.rest.dto.TransactionHistoryResponse
import mob.exchange.tech.conn.data.network.rest.dto.WithdrawResponse
import mob.exchange.tech.conn.data.network.rest.dto.OrderHistoryResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import java.math.BigDecimal
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The exchange's REST API (base URL BuildConfig.BACKEND_URL). Calls outside `public/` act for the
 * logged-in account (its API key pair, added by the client of connectionModule).
 */
interface API {

    /**
     * The response is one JSON object keyed by symbol, read into the map.
     */
    @GET("public/symbol")
    fun getSymbols(): Observable<HashMap<String, SymbolResponse>>

    /**
     * All currencies, keyed by currency id in the same way.
     */
    @GET("public/currency")
    fun getCurrencies(): Observable<HashMap<String, CurrencyResponse>>

    /**
     * {symbol} is replaced by the path-encoded argument.
     */
    @GET("spot/fee/{symbol}")
    fun getTradingCommission(@Path("symbol") symbol: String): Single<FeeResponse>

    /**
     * A single response with no parameters, as a Single.
     */
    @GET("futures/config")
    fun getFuturesConfig(): Single<ConfigsResponse>
    /** The main account's balances. */
    @GET("wallet/balance")
    fun getBalance(): Observable<List<BalanceResponse>>

    /**
     * The spot account's balances, in the same shape as the main account's.
     */
    @GET("spot/balance")
    fun getSpotBalance(): Observable<List<BalanceResponse>>

    /**
     * The derivatives account's balances, in the same shape as the main account's.
     */
    @GET("futures/balance")
    fun getDerivativesBalance(): Observable<List<BalanceResponse>>

    /**
     * The spot orders that are still open, in the REST response shape rather than the stream's
     * Order.
     */
    @GET("spot/order")
    fun getActiveSpotOrders(): Observable<List<ActiveOrdersResponse>>

    /** Ended spot orders, newest first; [from] and [till] in epoch ms. */
    @GET("spot/history/order")
    fun getOrderHistory(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("from") from: Long?, @Query("till") till: Long?): Single<List<Order>>

    /** Spot trades, newest first; [from] and [till] in epoch ms. */
    @GET("spot/history/trade")
    fun getTradeHistory(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("from") from: Long?, @Query("till") till: Long?): Single<List<OrderHistoryResponse>>

    /** The price of each currency of [from] (all when null, comma-separated otherwise) in [to]. */
    @GET("public/price/rate")
    fun getRates(@Query("from") from: String?, @Query("to") to: String): Observable<Map<String, Rate>>

    /**
     * Futures data keyed by symbol.
     */
    @GET("public/futures/info")
    fun getFuturesInfo(): Observable<Map<String, FuturesInfoResponse>>

    /**
     * The main account's transactions, with no paging parameters.
     */
    @GET("wallet/transactions")
    fun getTransactionHistory(): Observable<List<TransactionHistoryResponse>>

    /** Converts [amount] of [from] into [to] in the main account; the ids of its two transactions. */
    @FormUrlEncoded
    @POST("wallet/convert")
    fun convert(@Field("from_currency") from: String, @Field("to_currency") to: String, @Field("amount") amount: String): Single<List<String>>

    /**
     * One currency by id; getCurrencies gives all of them.
     */
    @GET("public/currency/{currency}")
    fun getCurrency(@Path("currency") currencyId: String): Observable<CurrencyResponse>

    /** The account's deposit addresses of [currency], the current one first. */
    @GET("wallet/crypto/address")
    fun getDepositAddress(@Query("currency") currency: String): Observable<List<DepositResponse>>

    /** A new deposit address of [currency], which becomes the current one. */
    @FormUrlEncoded
    @POST("wallet/crypto/address")
    fun newDepositAddress(@Field("currency") currency: String): Observable<DepositResponse>

    /** Sends [amount] of [currency] from the main account to [address]; the fee comes out of the amount. */
    @FormUrlEncoded
    @POST("wallet/crypto/withdraw")
    fun withdrawRx(
        @Field("currency") currency: String, @Field("amount") amount: Double,
        @Field("address") address: String, @Field("payment_id") paymentId: String?
    ): Observable<WithdrawResponse>

    /** Moves [amount] of [currency] between the accounts "wallet" (main), "spot" and "derivatives"; the transaction's id. */
    @FormUrlEncoded
    @POST("wallet/transfer")
    suspend fun transfer(
        @Field("currency") currency: String, @Field("amount") amount: BigDecimal,
        @Field("source") source: String, @Field("destination") destination: String
    ): List<String>
}
