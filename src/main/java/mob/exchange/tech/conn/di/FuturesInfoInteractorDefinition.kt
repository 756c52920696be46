/*
 * Builds the futures-info interactor for Koin by resolving its one repository from the scope; the
 * definition parameters are ignored, so nothing passed at injection reaches it.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.trading.futuresInfo.IFuturesInfoRepository
import mob.exchange.tech.conn.domain.interactors.futuresInfo.FuturesInfoInteractor
import mob.exchange.tech.conn.domain.interactors.futuresInfo.IFuturesInfoInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val FuturesInfoInteractorDefinition: (Scope, DefinitionParameters) -> IFuturesInfoInteractor =
   { scope, _ ->
      FuturesInfoInteractor(
         scope.get<IFuturesInfoRepository>()
      )
   }
