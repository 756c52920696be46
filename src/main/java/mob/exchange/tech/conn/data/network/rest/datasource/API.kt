package mob.exchange.tech.conn.data.network.rest.datasource

import io.reactivex.Observable
import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.ConfigsResponse
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The exchange's REST API (base URL BuildConfig.BACKEND_URL).
 */
interface API {

    @GET("public/symbol")
    fun getSymbols(): Observable<HashMap<String, SymbolResponse>>

    @GET("public/currency")
    fun getCurrencies(): Observable<HashMap<String, CurrencyResponse>>

    @GET("spot/fee/{symbol}")
    fun getTradingCommission(@Path("symbol") symbol: String): Single<FeeResponse>

    @GET("futures/config")
    fun getFuturesConfig(): Single<ConfigsResponse>
}
