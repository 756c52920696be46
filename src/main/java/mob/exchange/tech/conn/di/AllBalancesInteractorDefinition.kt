/*
 * Builds the interactor behind the account view for Koin from four balance repositories taken from
 * the scope by qualifier. Two are typed for MarginBalance and two for BalanceResponse, and each
 * pair is split into spot and futures. The object is itself a function of scope and parameters, so
 * it can serve as a definition body, and each call resolves the dependencies again.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.domain.interactors.account.AllBalancesInteractor
import mob.exchange.tech.conn.domain.interactors.account.IAccountInteractor
import mob.exchange.tech.conn.domain.models.margin.MarginBalance
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object AllBalancesInteractorDefinition : (Scope, DefinitionParameters) -> IAccountInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IAccountInteractor {
        val marginSpotRepository: IBalanceRepository<MarginBalance> = scope.get(
            named(MarginBalanceTag.SPOT.tag)
        )
        val marginFuturesRepository: IBalanceRepository<MarginBalance> = scope.get(
            named(MarginBalanceTag.FUTURES.tag)
        )
        // Koin looks up by class, and generic arguments are erased, so only the qualifier keeps
        // these apart from the MarginBalance repositories above.
        val spotRepository: IBalanceRepository<BalanceResponse> = scope.get(
            named(BalanceTag.SPOT.tag)
        )
        val futuresRepository: IBalanceRepository<BalanceResponse> = scope.get(
            named(BalanceTag.FUTURES.tag)
        )

        return AllBalancesInteractor(
            spotMarginRepository = marginSpotRepository,
            futuresMarginRepository = marginFuturesRepository,
            spotRepository = spotRepository,
            futuresRepository = futuresRepository
        )
    }
}
