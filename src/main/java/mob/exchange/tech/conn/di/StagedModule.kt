package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import mob.exchange.tech.conn.data.repository.orderbook.IOrderBookRepository
import mob.exchange.tech.conn.data.repository.orderbook.OrderBookRepository
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.create

/**
 * The bindings of networkModule, repositoryModule and utilsModule whose classes are in the build
 * so far, written as those modules write them. A module compiles only once all its classes exist;
 * when it joins the build, its lines here go.
 */
val stagedModule = module {

    // networkModule
    single<API> {
        get<Retrofit>().create()
    }

    single { SocketLoginListener() }

    // repositoryModule
    single { OrderBookRepository(get()) as IOrderBookRepository }

    // utilsModule
    single { PreferencesManager(androidContext()) }

    // What OrderBookRepository(get()) asks for, registered by no module: the public stream's order
    // books. It stays when repositoryModule joins the build.
    single { PublicData.orderBookProvider }
}
