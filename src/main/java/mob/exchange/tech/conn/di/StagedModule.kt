package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import mob.exchange.tech.conn.data.repository.markets.FuturesMarketsRepository
import mob.exchange.tech.conn.data.repository.markets.IMarketsRepository
import mob.exchange.tech.conn.data.repository.markets.SpotMarketsRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.SymbolTickerRepository
import mob.exchange.tech.conn.domain.common.markets.futuresMarketsTabs
import mob.exchange.tech.conn.domain.common.markets.marginMarketTabs
import mob.exchange.tech.conn.domain.common.markets.marketsTabs
import org.koin.core.qualifier.named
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
    single(named(RepoMerketsTag.FUTURESREPO.name)) { FuturesMarketsRepository() as IMarketsRepository }
    single(named(RepoMerketsTag.SPOTREPO.name)) { SpotMarketsRepository() as IMarketsRepository }
    single { SymbolTickerRepository() as ISymbolTickerRepository }

    // utilsModule
    single(named(MarketTabsTag.SPOT.tag)) { marketsTabs }

    single(named(MarketTabsTag.MARGIN.tag)) { marginMarketTabs }

    single(named(MarketTabsTag.FUTURES.tag)) { futuresMarketsTabs }
}
