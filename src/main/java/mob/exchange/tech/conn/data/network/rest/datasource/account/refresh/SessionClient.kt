/*
 * Builds the SessionApi once, with Gson converting the bodies.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.refresh

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

/**
 * The session service at [baseUrl]. Its calls carry the session in their body, so they need no
 * interceptor.
 */
class SessionClient(baseUrl: String) {

    /**
     * No client is given, so Retrofit uses a default OkHttp client and no bearer token is added to
     * these calls.
     */
    val refreshApi: SessionApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create()
}
