/*
 * Declares the logout call that ends the account's session.
 */
package mob.exchange.tech.conn.domain.interactors.auth.session

interface ISessionInteractor {

    /** Ends the session at the server; true when the server ended it. */
    suspend fun logout(): Boolean
}
