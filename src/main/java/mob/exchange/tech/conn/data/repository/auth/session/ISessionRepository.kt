/*
 * Declares ending the stored session with the account service.
 */
package mob.exchange.tech.conn.data.repository.auth.session

interface ISessionRepository {

    /** Ends the stored session at the server; true when the server ended it. */
    suspend fun logout(): Boolean
}
