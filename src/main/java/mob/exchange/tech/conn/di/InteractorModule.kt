package mob.exchange.tech.conn.di

import org.koin.dsl.module

/**
 * The interactor definitions of this package, each registered as its callers ask for it.
 */
val interactorModule = module {

    factory(definition = OrderBookInteractorDefinition)
}
