/*
 * Qualifier strings for the margin, spot and futures place-order repositories.
 */
package mob.exchange.tech.conn.di

enum class PlaceOrderRepositoryTag(val tag: String) {
    MARGIN("marginPlaceOrderRepository"),
    SPOT("spotPlaceOrderRepository"),
    FUTURES("futuresPlaceOrderRepository")
}
