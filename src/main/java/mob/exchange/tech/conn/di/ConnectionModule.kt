/*
 * A Koin module that provides PublicData's order book provider and a single Retrofit instance for
 * the backend, with Gson conversion and RxJava2 call adapters.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.BuildConfig
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.network.ServerAddress
import mob.exchange.tech.conn.data.storage.hawk.Settings
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The connection to the exchange's REST API, from which networkModule builds API, and the public
 * stream's order books, which OrderBookRepository(get()) asks for.
 */
val connectionModule = module {

    // single hands out the same provider that PublicData holds, instead of building a new one.
    single { PublicData.orderBookProvider }

    single<Retrofit> {
        Retrofit.Builder()
            .baseUrl(ServerAddress.of(BuildConfig.BACKEND_URL))
            // The logged-in account's calls carry its API key pair (HTTP basic authentication).
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request()
                // The key is read on every request, so a login or logout takes effect without
                // rebuilding Retrofit. An empty public key sends the request unchanged.
                val key = Settings.publicKey()
                chain.proceed(
                    if (key.isEmpty()) request
                    else request.newBuilder().header("Authorization", Credentials.basic(key, Settings.privateKey())).build()
                )
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
