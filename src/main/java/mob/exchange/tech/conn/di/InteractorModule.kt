package mob.exchange.tech.conn.di

import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The interactor definitions of this package, each registered as its callers ask for it.
 */
val interactorModule = module {
    single(named(MarketsInteractorTag.SPOT.tag), definition = MarketsInteractorDefinition)
    single(named(MarketsInteractorTag.FUTURES.tag), definition = FuturesMarketsInteractorDefinition)
    factory(named(BuySellInteractorTag.SPOT.value), definition = SpotBuySellDefinition)
    factory(named(PlaceOrderInteractorTag.SPOT.tag), definition = SpotPlaceOrderInteractorDefinition)
    factory(definition = ExchangeInteractorDefinition)
}
