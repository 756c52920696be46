/*
 * Builds the sign-up interactor for Koin from the signup and login repositories resolved in the
 * scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.data.repository.auth.signup.ISignupRepository
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.domain.interactors.auth.signup.SignUpInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Neither repository is qualified, so each resolves to the scope's default definition of its type;
 * the order signup-then-login must match the constructor's positional parameters.
 */
@Suppress("ObjectPropertyName")
internal val SignUpInteractorDefinition:
      (Scope, DefinitionParameters) -> ISignUpInteractor = { scope, _ ->
   SignUpInteractor(
         scope.get<ISignupRepository>(),
         scope.get<ILoginRepository>()
   )
}
