/*
 * Builds the converter interactor for Koin. It resolves a balance repository, a convert repository
 * and the rights-state scheduler from the calling scope, then passes them to ConverterInteractor.
 * The object is a function of Scope and DefinitionParameters, so it can be registered where a
 * definition lambda is expected.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.currency.convert.IConvertRepository
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyBalanceRepository
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.interactors.currency.converter.ConverterInteractor
import mob.exchange.tech.conn.domain.interactors.currency.converter.IConverterInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConverterInteractorDefinition :
    Function2<Scope, DefinitionParameters, IConverterInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IConverterInteractor {
        // Each lookup is by type alone. If no definition for that type can be reached from this
        // scope, Koin throws here and no interactor is created.
        val balanceRepository = scope.get<ICurrencyBalanceRepository>()
        val convertRepository = scope.get<IConvertRepository>()
        val rightsStateScheduler = scope.get<ApiRightsStateScheduler>()

        // Arguments go in by position, so they must follow the constructor's declared order.
        return ConverterInteractor(
            balanceRepository, convertRepository, rightsStateScheduler
        )
    }
}
