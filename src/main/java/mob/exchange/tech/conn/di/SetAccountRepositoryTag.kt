/*
 * Qualifier strings for the spot and futures set-account repositories.
 */
package mob.exchange.tech.conn.di

enum class SetAccountRepositoryTag(val tag: String) {
    SPOT("spotSetAccount"),
    FUTURES("futuresSetAccount")
}
