/*
 * Builds an AccountViewModel for Koin: the object has the shape of a definition lambda, taking the
 * resolving scope and ignoring any passed parameters.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.account.IAccountInteractor
import mob.exchange.tech.conn.ui.fragments.account.AccountViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AccountViewModelDefinition : Function2<Scope, DefinitionParameters, AccountViewModel> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountViewModel = AccountViewModel(scope.get<IAccountInteractor>())
}
