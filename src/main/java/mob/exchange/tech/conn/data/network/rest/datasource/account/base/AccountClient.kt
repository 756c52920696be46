/*
 * Builds the AccountApi once, at construction, on its own OkHttp client, which runs only the given
 * interceptor, with Gson converting request and response bodies.
 */
package mob.exchange.tech.conn.data.network.rest.datasource.account.base

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

/**
 * The account service at [baseUrl]; every call passes [interceptor].
 */
class AccountClient(baseUrl: String, interceptor: Interceptor) {

    /**
     * Built eagerly, so an invalid baseUrl fails when the client is created rather than at the
     * first call.
     */
    val accountApi: AccountApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create()
}
