/*
 * Provides a KycSessionInteractor backed by the SessionApi that Koin resolves from the calling
 * scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.SessionApi
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KycSessionInteractorDefinition :
    Function2<Scope, DefinitionParameters, KycSessionInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): KycSessionInteractor {
        // The result is the concrete class rather than an interface, so callers must request
        // KycSessionInteractor itself.
        return KycSessionInteractor(scope.get<SessionApi>())
    }
}
