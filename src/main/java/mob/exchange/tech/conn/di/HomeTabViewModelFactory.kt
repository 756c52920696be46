/*
 * Builds the plain home tab view model from a Koin scope, passing it the symbol ticker repository.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.ui.fragments.home.viewmodel.HomeTabBaseViewModel
import mob.exchange.tech.conn.ui.fragments.home.viewmodel.HomeTabViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Shares the HomeTabBaseViewModel return type with the favorites factory, and the parameters go
 * unused.
 */
internal val HomeTabViewModelFactory: Scope.(DefinitionParameters) -> HomeTabBaseViewModel = {
    HomeTabViewModel(get<ISymbolTickerRepository>())
}
