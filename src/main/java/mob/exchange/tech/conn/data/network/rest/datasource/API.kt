package mob.exchange.tech.conn.data.network.rest.datasource

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import retrofit2.http.GET

/**
 * The exchange's REST API (base URL BuildConfig.BACKEND_URL).
 */
interface API {

    @GET("public/symbol")
    fun getSymbols(): Observable<HashMap<String, SymbolResponse>>

    @GET("public/currency")
    fun getCurrencies(): Observable<HashMap<String, CurrencyResponse>>
}
