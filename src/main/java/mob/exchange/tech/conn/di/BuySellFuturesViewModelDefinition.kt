/*
 * Builds the futures BuySellViewModel from the Koin scope, where the named qualifiers pick the
 * futures bindings over other definitions of the same types.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.BuySellViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object BuySellFuturesViewModelDefinition: Function2<Scope, DefinitionParameters, BuySellViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BuySellViewModel {
        // The buy-sell tag is read through value and the place-order tag through tag, and each
        // string must equal the qualifier the binding was declared with.
        return BuySellViewModel(
            scope.get(qualifier = named(BuySellInteractorTag.FUTURES.value)),
            scope.get(qualifier = named(PlaceOrderInteractorTag.FUTURES.tag)),
        )
    }
}
