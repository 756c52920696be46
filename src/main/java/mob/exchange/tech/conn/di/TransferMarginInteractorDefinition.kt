/*
 * Builds the margin transfer interactor, handing it a spot and a futures instance of three
 * repository kinds plus five unqualified dependencies. The six qualified lookups use three
 * separate tag types, so each pair must be registered under the matching SPOT and FUTURES tags of
 * its own type. Every call resolves all eleven dependencies from the scope again.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.margin.ISetAccountRepository
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.domain.interactors.margin.trasnfer.ITransferMarginInteractor
import mob.exchange.tech.conn.domain.interactors.margin.trasnfer.TransferMarginInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object TransferMarginInteractorDefinition : (Scope, DefinitionParameters) -> ITransferMarginInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ITransferMarginInteractor {
        // Futures instances go to constructor parameters named derivatives, and the spot
        // set-account repository goes to setMarginAccountRepository. Because each pair shares one
        // type, swapping tags would hand one market's repository to the other's slot with no type
        // error.
        val setAccountRepositorySpot: ISetAccountRepository = scope.get(
            named(SetAccountRepositoryTag.SPOT.tag)
        )
        val setAccountRepositoryFutures: ISetAccountRepository = scope.get(
            named(SetAccountRepositoryTag.FUTURES.tag)
        )
        // These use the same qualifiers as the balance lookups in AllBalancesInteractorDefinition,
        // so both interactors resolve the same definitions.
        val balanceRepositorySpot: IBalanceRepository<BalanceResponse> = scope.get(
            named(BalanceTag.SPOT.tag)
        )
        val balanceRepositoryFutures: IBalanceRepository<BalanceResponse> = scope.get(
            named(BalanceTag.FUTURES.tag)
        )
        val marginAccountRepositorySpot: IMarginAccountRepository = scope.get(
            named(MarginAccountTag.SPOT.tag)
        )
        val marginAccountRepositoryFutures: IMarginAccountRepository = scope.get(
            named(MarginAccountTag.FUTURES.tag)
        )
        // The last five arguments are resolved by type alone, so each needs an unqualified
        // definition in the scope.
        return TransferMarginInteractor(
            setMarginAccountRepository = setAccountRepositorySpot,
            setDerivativesAccountRepository = setAccountRepositoryFutures,
            spotBalanceRepository = balanceRepositorySpot,
            derivativesBalanceRepository = balanceRepositoryFutures,
            spotMarginAccountRepository = marginAccountRepositorySpot,
            derivativesMarginAccountRepository = marginAccountRepositoryFutures,
            symbolRepository = scope.get(),
            configRepository = scope.get(),
            riskInteractor = scope.get(),
            commissionRepository = scope.get(),
            tickerRepository = scope.get()
        )
    }
}
