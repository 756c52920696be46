/*
 * Koin definition that builds a LeverageViewModel from two interactors resolved in the given
 * scope; any definition parameters are ignored.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.margin.leverage.ILeverageInteractor
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import mob.exchange.tech.conn.ui.fragments.trades.futures.leverage.LeverageViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LeverageViewModelDefinition : Function2<Scope, DefinitionParameters, LeverageViewModel> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): LeverageViewModel {
        val exchangeInteractor = scope.get<IExchangeInteractor>()
        val interactor = scope.get<ILeverageInteractor>()

        // Argument order matters: the constructor takes the exchange interactor first, then the
        // leverage interactor.
        return LeverageViewModel(exchangeInteractor, interactor)
    }
}
