/*
 * Qualifier strings for the margin, spot and futures place-order interactors.
 */
package mob.exchange.tech.conn.di

enum class PlaceOrderInteractorTag(val tag: String) {
    MARGIN("marginPlaceOrderInteractor"),
    SPOT("spotPlaceOrderInteractor"),
    FUTURES("futuresPlaceOrderInteractor")
}
