package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.BuildConfig
import mob.exchange.tech.conn.data.network.ServerAddress
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The connection to the exchange's REST API, from which networkModule builds API.
 */
val connectionModule = module {

    single<Retrofit> {
        Retrofit.Builder()
            .baseUrl(ServerAddress.of(BuildConfig.BACKEND_URL))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
