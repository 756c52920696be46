/*
 * Gives Koin a lambda that builds the leverage interactor from spot and futures variants of two
 * repository types, each variant chosen by a named qualifier.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.margin.ISetAccountRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.domain.interactors.margin.leverage.ILeverageInteractor
import mob.exchange.tech.conn.domain.interactors.margin.leverage.LeverageInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Each pair shares a type and is passed positionally, so only the order tells the interactor which
 * repository is which: set-account before margin-account, spot before futures. A missing qualified
 * definition makes resolution throw.
 */
@Suppress("ObjectPropertyName")
internal val LeverageInteractorDefinition:
      (Scope, DefinitionParameters) -> ILeverageInteractor = { scope, _ ->
   LeverageInteractor(
         scope.get<ISetAccountRepository>(qualifier = named(SetAccountRepositoryTag.SPOT.tag)),
         scope.get<ISetAccountRepository>(qualifier = named(SetAccountRepositoryTag.FUTURES.tag)),
         scope.get<IMarginAccountRepository>(qualifier = named(MarginAccountTag.SPOT.tag)),
         scope.get<IMarginAccountRepository>(qualifier = named(MarginAccountTag.FUTURES.tag)),
   )
}
