/*
 * Registers Koin singletons for the REST APIs, the request executor, two session interceptors and
 * the socket login listener. The account and KYC clients each take an Interceptor looked up by
 * name, so those qualifier strings must match the ones on the interceptor definitions. Koin
 * resolves definitions lazily, so their order here does not matter.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.ServerAddress
import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.data.network.rest.datasource.account.base.AccountApi
import mob.exchange.tech.conn.data.network.rest.datasource.account.base.AccountClient
import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycClient
import mob.exchange.tech.conn.data.network.rest.datasource.account.executor.IRequestExecutor
import mob.exchange.tech.conn.data.network.rest.datasource.account.executor.RequestExecutor
import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.SessionApi
import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.SessionClient
import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.interceptor.KycSessionInterceptor
import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.interceptor.RefreshSessionInterceptor
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import okhttp3.Interceptor
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.create

val networkModule = module {

    single<SessionApi> {
        SessionClient(ServerAddress.of("https://reg.api.example/")).refreshApi
    }

    single<AccountApi> {
        AccountClient(ServerAddress.of("https://reg.api.example/"), get(named("refreshInterceptor"))).accountApi
    }

    single<KycApi> {
        KycClient(ServerAddress.of("https://reg.api.example/"), get(named("refreshOtpInterceptor"))).kycApi
    }

    // Binds IRequestExecutor to the RequestExecutor singleton below, so both types share one
    // instance.
    single<IRequestExecutor> { get<RequestExecutor>() }

    single { RequestExecutor() }

    single<Interceptor>(named("refreshInterceptor")) {
        RefreshSessionInterceptor(get(), get(), listOf("auth"))
    }

    single<Interceptor>(named("refreshOtpInterceptor")) {
        KycSessionInterceptor(get())
    }

    // Builds the API implementation from a Retrofit taken from the container, so a Retrofit
    // definition must be loaded alongside this module; as a single, create() runs only once.
    single<API> {
        get<Retrofit>().create()
    }

    single { SocketLoginListener() }

}
