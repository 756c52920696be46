/*
 * Qualifier names of the buy/sell interactors for the margin, spot and futures markets.
 */
package mob.exchange.tech.conn.di

enum class BuySellInteractorTag(val value: String) {
    MARGIN("marginBuySellInteractor"),
    SPOT("spotBuySellInteractor"),
    FUTURES("futuresBuySellInteractor")
}
