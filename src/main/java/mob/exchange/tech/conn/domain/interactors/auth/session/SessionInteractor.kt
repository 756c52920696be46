/*
 * Logs out by delegating to the session repository and returning its answer unchanged.
 */
package mob.exchange.tech.conn.domain.interactors.auth.session

import mob.exchange.tech.conn.data.repository.auth.session.ISessionRepository

class SessionInteractor(private val repository: ISessionRepository) : ISessionInteractor {

    override suspend fun logout() = repository.logout()
}
