/*
 * Builds the favorites home tab view model from a Koin scope, with the symbol ticker repository as
 * its only dependency.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.ui.fragments.home.viewmodel.HomeTabBaseViewModel
import mob.exchange.tech.conn.ui.fragments.home.viewmodel.HomeTabFavoriteViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Typed as HomeTabBaseViewModel so it can stand wherever the base type is expected, and the
 * parameters go unused.
 */
internal val HomeTabFavoriteViewModelFactory: Scope.(DefinitionParameters) -> HomeTabBaseViewModel = {
    HomeTabFavoriteViewModel(get<ISymbolTickerRepository>())
}
