package mob.exchange.tech.conn.di

import org.koin.dsl.module

/**
 * The view-model definitions of this package, each registered as its screen asks for it.
 */
val viewModelModule = module {
}
