/*
 * Logs out by sending the stored session to the session endpoint, after clearing the credentials
 * the login repository remembered.
 */
package mob.exchange.tech.conn.data.repository.auth.session

import mob.exchange.tech.conn.data.network.rest.datasource.account.refresh.SessionApi
import mob.exchange.tech.conn.data.network.rest.dto.auth.session.LogoutRequest
import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.data.storage.hawk.Settings

/**
 * The session with the account service. A logout ends it at the server and forgets the
 * credentials a login in progress remembered.
 */
class SessionRepository(
    private val api: SessionApi,
    private val loginRepository: ILoginRepository
) : ISessionRepository {

    override suspend fun logout(): Boolean {
        // Cleared first, so the credentials are gone even when the request fails.
        loginRepository.credentials = null
        return try {
            api.logout(LogoutRequest(Settings.session)).code() == 200
        } catch (e: Exception) {
            // Any thrown failure counts as not logged out.
            false
        }
    }
}
