/*
 * Supplies a ConverterViewModel to Koin through a definition-shaped object; the
 * IConverterInteractor comes from the given scope, so some loaded module must provide it.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.currency.converter.IConverterInteractor
import mob.exchange.tech.conn.ui.fragments.converter.ConverterViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ConverterViewModelDefinition : Function2<Scope, DefinitionParameters, ConverterViewModel> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConverterViewModel = ConverterViewModel(scope.get<IConverterInteractor>())
}
