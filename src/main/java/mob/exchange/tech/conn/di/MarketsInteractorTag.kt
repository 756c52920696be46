/*
 * Qualifier strings for the spot and futures markets interactors, read through tag.
 */
package mob.exchange.tech.conn.di

enum class MarketsInteractorTag(val tag: String) {
    SPOT("spotMarketsInteractor"),
    FUTURES("futuresMarketsInteractor")
}
