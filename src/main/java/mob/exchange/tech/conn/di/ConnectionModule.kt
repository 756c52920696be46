package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.BuildConfig
import mob.exchange.tech.conn.data.network.ServerAddress
import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

/**
 * The connection to the exchange's REST API. The API and SocketLoginListener bindings stand here
 * until networkModule, which declares them too, joins the build.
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

    single<API> {
        get<Retrofit>().create()
    }

    single { SocketLoginListener() }
}
