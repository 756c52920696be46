/*
 * Builds the login interactor for Koin by pairing the login repository with the socket login
 * listener, both resolved by type from the calling scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.interactors.auth.login.LoginInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginInteractorDefinition : Function2<Scope, DefinitionParameters, ILoginInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ILoginInteractor {
        val repository = scope.get<ILoginRepository>()
        // The listener is resolved from the same scope as the repository. Whether it is shared
        // with other consumers depends on how it is registered.
        val listener = scope.get<SocketLoginListener>()
        return LoginInteractor(repository, listener)
    }
}
